/*
 * Plays one background track and a fixed set of sound effects, each through an MMAPI Player built
 * from a resource under MGConfig.getSoundPath(). The content type for each Player is chosen from
 * the file's extension. isShowSound works as the mute switch and follows volume: when setVolume
 * steps to 0 it mutes and closes the music, and stepping up from 0 unmutes and restarts it.
 * bgMusicName and bgLoop remember the current track so autoStartBgMusic can replay it;
 * stopBgMusic_S keeps them, while stopBgMusic clears the name.
 */
package MG.Engin.J2ME;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 媒体动作控制类
 * 
 */
public class PlaySound
{
	public boolean isShowSound = true;
	private Player player;
	private Player[] effPlayers;

	public int volume = 60;
	private VolumeControl volumeControl;

	private String bgMusicName;
	private boolean bgLoop;

	public PlaySound(String[] effName)
	{
		int i;
		effPlayers = new Player[effName.length];
		for (i = 0; i < effPlayers.length; i++)
		{
			String[] arr = MGWorld.split(effName[i], ".");
			// Every name needs exactly one dot; at the first name that lacks one, the loop returns
			// and the later slots stay null.
			if (arr.length == 2)
			{
				// Effect players are built and prefetched once here, then reused by startEff.
				effPlayers[i] = createPlayer(getMediaType(arr[1]),
						MGConfig.getSoundPath() + effName[i]);
			}
			else
			{
				System.out.println("初始化音效必须带格式名称");
				return;
			}
		}
	}

	public PlaySound()
	{
	}

	/**
	 * 根据扩展名获取播放器类型
	 * 
	 * @param name
	 *            文件扩展名
	 * @return 1为MIDI，2为AMR，3为WAV
	 */
	private static int getMediaType(String name)
	{
		if (name.equals("mid") || name.equals("MID") || name.equals("MIDI")
				|| name.equals("midi"))
		{
			return 1;
		}
		else if (name.equals("AMR") || name.equals("amr"))
		{
			return 2;
		}
		else if (name.equals("wav") || name.equals("WAV"))
		{
			return 3;
		}
		// Unknown extensions fall back to MIDI, e.g. "ogg" gives 1.
		return 1;
	}

	/**
	 * 创建播放器
	 * 
	 * @param type
	 *            播放器类型
	 * @param name
	 *            文件名称
	 * @return
	 */
	private Player createPlayer(int type, String name)
	{
		Player player = null;
		try
		{
			switch (type)
			{
				case 1 ://  创建Midi格式的播放器
				{
					player = Manager.createPlayer(getClass()
							.getResourceAsStream(name), "audio/midi");
					break;
				}
				case 2 : // 创建AMR格式播放器
				{
					System.out.println("pathname is " + name);
					player = Manager.createPlayer(getClass()
							.getResourceAsStream(name), "audio/amr");
					break;
				}
				case 3 : // 创建WAV格式播放器
				{
					player = Manager.createPlayer(getClass()
							.getResourceAsStream(name), "audio/x-wav");
					break;
				}
			}
			// Prefetching acquires the media resources up front so that start begins with less
			// delay; on any failure the exception is printed and null is returned.
			player.prefetch();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return player;
	}

	/**
	 * 播放背景音乐
	 * 
	 * @param fileName
	 *            文件名称
	 * @param times
	 *            循环次数，-1表示无限循环
	 * @param type
	 *            播放器类型
	 */
	private void playBgMusic(String fileName, int times, int type)
	{
		try
		{
			// Closes the previous track first, so at most one music player is open.
			stopBgMusic_S();
			player = createPlayer(type, MGConfig.getSoundPath() + fileName);
			volumeControl = (VolumeControl) player.getControl("VolumeControl");
			volumeControl.setLevel(volume);
			// A count of -1 loops indefinitely.
			player.setLoopCount(times);
			player.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 功能:调整声音大小
	 * 
	 * @param up
	 *            true增加；false减小
	 */
	public void setVolume(boolean up)
	{
		if (up)
		{
			// Volume moves in steps of 20 within 0 to 100; from the default 60, three decreases
			// give 40, 20 and then 0, and 0 mutes.
			volume += 20;
			if (volume > 100)
				volume = 100;
		}
		else
		{
			volume -= 20;
			if (volume < 0)
				volume = 0;
		}
		if (isShowSound)
		{
			if (volume == 0)
			{
				isShowSound = false;
				stopBgMusic_S();
			}
			else if (volumeControl != null)
			{
				volumeControl.setLevel(volume);
			}
		}
		else
		{
			// While muted, the first increase to 20 unmutes and replays the remembered track.
			if (volume > 0)
			{
				isShowSound = true;
				autoStartBgMusic();
			}
		}
	}

	/**
	 * 重新播放已设定的背景音乐
	 */
	public void autoStartBgMusic()
	{
		if (isShowSound)
		{
			if (bgMusicName != null)
			{
				String[] arr = MGWorld.split(bgMusicName, ".");
				if (this.bgLoop)
				{
					playBgMusic(bgMusicName, -1, getMediaType(arr[1]));
				}
				else
				{
					playBgMusic(bgMusicName, 1, getMediaType(arr[1]));
				}
			}
		}
	}

	/**
	 * 功能:启动背景音乐
	 * 
	 * @param bgMusicFile
	 *            背景音乐文件名称
	 * @param loop
	 *            true表示循环播放
	 */
	public void startBgMusic(String bgMusicFile, boolean loop)
	{

		this.bgMusicName = bgMusicFile;
		// The name must contain a dot, because arr[1] supplies the media type here and in
		// autoStartBgMusic.
		String[] arr = MGWorld.split(bgMusicName, ".");
		this.bgLoop = loop;
		if (isShowSound)
		{
			if (loop)
			{
				playBgMusic(bgMusicFile, -1, getMediaType(arr[1]));
			}
			else
			{
				playBgMusic(bgMusicFile, 1, getMediaType(arr[1]));
			}
		}
	}

	/**
	 * 停止背景音乐
	 * 仅是释放资源，不释放文件名字符串
	 */
	public void stopBgMusic_S()
	{
		try
		{
			if (player != null)
			{
				player.stop();
				player.close();
				player = null;
				volumeControl = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * 功能:停止背景音乐
	 */
	public void stopBgMusic()
	{
		try
		{
			if (player != null)
			{
				player.stop();
				player.close();
				player = null;
				volumeControl = null;
				// Unlike stopBgMusic_S, this forgets the track, so autoStartBgMusic plays nothing
				// afterwards; the name is kept if no player is open.
				bgMusicName = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 功能:播放音效
	 * 
	 * @param effIndex
	 */
	public void startEff(int effIndex)
	{
		// Effects are silent while muted, and an out-of-range index or a null player is caught and
		// printed.
		if (isShowSound)
		{
			try
			{
				effPlayers[effIndex].start();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

}
