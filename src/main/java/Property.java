/**
 * Holds a fighter's stats as decimal strings in one array indexed by the byte constants, parsing
 * on every get and formatting on every set. setLv recomputes HP, SP, attack, magic and defence
 * from the level through the quadratic EHP and linear DaMage formulas, and crit and dodge through
 * the sine-shaped crit formula, with a separate branch per eTN kind. The add and delete helpers
 * read a value, adjust it, clamp it where they choose to, and write it back. The String[]
 * constructor keeps the caller's array itself. The no-argument constructor starts with 38 null
 * slots, which must be set before any getter parses them.
 */
public class Property {

    /**
     * One slot per constant below; a null or non-numeric slot makes its getter throw.
     */
    private String[] values;

    /**
     * Indices into values; the array must be longer than the largest index read, which is 37 for
     * SPJ3.
     */
    public static final byte ACTIONSIZE = 0;

    public static final byte SHOWEMY1 = 1;
    public static final byte SHOWEMY1LV = 2;
    public static final byte SHOWEMY1ITEM = 3;
    public static final byte SHOWEMY1ITEMC = 4;

    public static final byte SHOWEMY2 = 5;
    public static final byte SHOWEMY2LV = 6;
    public static final byte SHOWEMY2ITEM = 7;
    public static final byte SHOWEMY2ITEMC = 8;

    public static final byte SHOWEMY3 = 9;
    public static final byte SHOWEMY3LV = 10;
    public static final byte SHOWEMY3ITEM = 11;
    public static final byte SHOWEMY3ITEMC = 12;

    public static final byte EMYMAGIC = 13;

    public static final byte MAXHP = 14;
    public static final byte CURRENTHP = 15;

    public static final byte MAXSP = 16;
    public static final byte CURRENTSP = 17;

    public static final byte ACT_L = 18;
    public static final byte ACT_S = 19;

    public static final byte MAGIC_L = 20;
    public static final byte MAGIC_S = 21;

    public static final byte CRIT = 22;
    public static final byte DUCK = 23;

    public static final byte EXP = 24;
    public static final byte MONEY = 25;

    public static final byte POW = 26;
    public static final byte EXP2 = 27;

    public static final byte LV = 28;
    public static final byte DEFENCE = 29;

    public static final byte ALLOWRUN = 30;

    public static final byte SPJ = 31;

    //头像face_id
    public static final byte FACE = 32;

    public static final byte SETUP = 33;

    //第2技能
    public static final byte EMYMAGIC2 = 34;
    public static final byte SPJ2 = 35;

    //第3技能
    public static final byte EMYMAGIC3 = 36;
    public static final byte SPJ3 = 37;

    /**
     * Arrays too short to hold SETUP fall back to 100.
     */
    public int getSetUp(){
        if(values.length > SETUP)
            return Integer.parseInt(values[SETUP]);
        return 100;
    }

    /**
     * Writes without a length check, so values needs at least 33 entries.
     */
    public void setFace(int face){
        values[FACE] = String.valueOf(face);
    }

    /**
     * Arrays too short to hold FACE report face 0.
     */
    public int getFace(){
        if(values.length > FACE)
            return Integer.parseInt(values[FACE]);
        return 0;
    }

    /**
     * The magic id and SPJ getters read slots 13, 31 and 34 to 37 without a length check.
     */
    public int getEmyMagicId(){
        return Integer.parseInt(values[EMYMAGIC]);
    }

    public int getEmyMagicId2(){
        return Integer.parseInt(values[EMYMAGIC2]);
    }

    public int getEmyMagicId3(){
        return Integer.parseInt(values[EMYMAGIC3]);
    }

    public int getSpj(){
        return Integer.parseInt(values[SPJ]);
    }

    public int getSpj2(){
        return Integer.parseInt(values[SPJ2]);
    }

    public int getSpj3(){
        return Integer.parseInt(values[SPJ3]);
    }

    public Property(){
        values = new String[38];
    }
    /**
     * Stored inverted: "0" means running away is allowed, and any other number forbids it.
     */
    public boolean getIsAllowRun(){
        int isAllow = Byte.parseByte(values[ALLOWRUN]);
        if(isAllow == 0)
            return true;
        else
            return false;
    }
    public void setAllowRun(boolean isAllow){
        if(isAllow)
            values[ALLOWRUN] = "0";
        else
            values[ALLOWRUN] = "1";
    }
    public byte getActionSize(){
        return Byte.parseByte(values[ACTIONSIZE]);
    }

    /**
     * The three SHOWEMY groups each hold an id, a level, an item and an item count in four
     * consecutive slots, parsed as short or byte.
     */
    public short getShowEmy1Id(){
        return Short.parseShort(values[SHOWEMY1]);
    }

    public byte getShowEmy1Lv(){
        return Byte.parseByte(values[SHOWEMY1LV]);
    }

    public short getShowEmy1Item(){
        return Short.parseShort(values[SHOWEMY1ITEM]);
    }

    public byte getShowEmy1ItemC(){
        return Byte.parseByte(values[SHOWEMY1ITEMC]);
    }

    public short getShowEmy2Id(){
        return Short.parseShort(values[SHOWEMY2]);
    }

    public byte getShowEmy2Lv(){
        return Byte.parseByte(values[SHOWEMY2LV]);
    }

    public short getShowEmy2Item(){
        return Short.parseShort(values[SHOWEMY2ITEM]);
    }

    public byte getShowEmy2ItemC(){
        return Byte.parseByte(values[SHOWEMY2ITEMC]);
    }

    public short getShowEmy3Id(){
        return Short.parseShort(values[SHOWEMY3]);
    }

    public byte getShowEmy3Lv(){
        return Byte.parseByte(values[SHOWEMY3LV]);
    }

    public short getShowEmy3Item(){
        return Short.parseShort(values[SHOWEMY3ITEM]);
    }

    public byte getShowEmy3ItemC(){
        return Byte.parseByte(values[SHOWEMY3ITEMC]);
    }

    /**
     * Quadratic 3lv² + 2lv + 1: level 10 gives 300 + 20 + 1 = 321, the same value setLv stores as
     * EXP for enemies.
     */
    public int getEExp(int lv){
        return EHP(lv,3.0f,2.0f,1.0f); //平方增长
    }

    /**
     * 0.5lv² + 0.5lv + 4: level 10 gives 50 + 5 + 4 = 59, the same value setLv stores as MONEY for
     * enemies.
     */
    public int getEMoney(int lv){
        return EHP(lv,0.5f,0.5f,4.0f); //轻微平方
    }

    public int getLv(){
        return Integer.parseInt(values[LV]);
    }

    /**
     * Always stores lv. eTN 0, 1 and 2 share the HP, SP and attack formulas and differ in magic,
     * defence and the power given on reset. eTN 3 is the enemy curve, and any other value changes
     * only the level.
     */
    public void setLv(int lv,int eTN,boolean isReset){
        values[LV] = String.valueOf(lv);
        switch(eTN){
            case 0:
                // At level 10: MaxHp 50 + 35 + 200 = 285, MaxSp 50 + 15 + 150 = 215, Act_L 40 + 20
                // = 60, and Act_S 30 + 15 = 45.
                setMaxHp(EHP(lv,0.5f,3.5f,200.0f));
                setMaxSp(EHP(lv,0.5f,1.5f,150.0f));

                setAct_L(DaMage(lv,4.0f,20.0f)); //线性+基础伤害
                setAct_S(DaMage(lv,3.0f,15.0f));
                setMagic_L(DaMage(lv,2.0f,2.0f));
                setMagic_S(DaMage(lv,2.0f,1.0f));

                // Level 10 defence is 100 + 30 + 175 = 305; crit at level 10 is 5 + 20 x
                // sin(0.135), about 7.7.
                setDefence(EHP(lv,1.0f,3.0f,175.0f)); //防御成长
                setCrit(crit(lv, 20.0f));     // 最高 25%
                setDuck(crit(lv, 10.0f));

                // Only a reset refills HP and SP. eTN 0 starts with full power 100, while eTN 1
                // and 2 start with 0.
                if (isReset) {
                    setHp(getMaxHp());
                    setSp(getMaxSp());
                    setPow(100);
                }
                break;

            case 1:
                setMaxHp(EHP(lv, 0.5f, 3.5f, 200.0f));
                setMaxSp(EHP(lv, 0.5f, 1.5f, 150.0f));

                setAct_L(DaMage(lv, 4.0f, 20.0f));
                setAct_S(DaMage(lv, 3.0f, 15.0f));
                // Magic grows 27 and 25 per level here, against 2 for eTN 0, so level 10 gives
                // Magic_L 272.
                setMagic_L(DaMage(lv, 27.0f, 2.0f));
                setMagic_S(DaMage(lv, 25.0f, 1.0f));

                // Level 10 gives 50 + 65 + 30 = 145.
                setDefence(EHP(lv, 0.5f, 6.5f, 30.0f));  // 较脆

                setCrit(crit(lv, 20.0f));
                setDuck(crit(lv, 10.0f));
                if(isReset){
                    setHp(getMaxHp());
                    setSp(getMaxSp());
                    setPow(0);
                }
                break;

            case 2:
                setMaxHp(EHP(lv, 0.5f, 3.5f, 200.0f));
                setMaxSp(EHP(lv, 0.5f, 1.5f, 150.0f));

                setAct_L(DaMage(lv, 4.0f, 20.0f));
                setAct_S(DaMage(lv, 3.0f, 15.0f));
                // Same as eTN 1, except that magic grows 22 and 20 per level.
                setMagic_L(DaMage(lv, 22.0f, 2.0f));
                setMagic_S(DaMage(lv, 20.0f, 1.0f));

                setDefence(EHP(lv, 0.5f, 6.5f, 30.0f));  // 较脆

                setCrit(crit(lv, 20.0f));
                setDuck(crit(lv, 10.0f));
                if(isReset){
                    setHp(getMaxHp());
                    setSp(getMaxSp());
                    setPow(0);
                }
                break;

            case 3: //enemy
                // Enemy values are quadratic in level: at level 10, MaxHp is 1500 + 350 + 50 =
                // 1900, Act_L is 500 + 140 + 120 = 760, and Act_S is 740.
                setMaxHp(EHP(lv, 15.0f, 35.0f, 50.0f));  // 基础50，增长15/35

                setAct_L(EHP(lv, 5.0f, 14.0f, 120.0f)); // 基础120
                setAct_S(EHP(lv, 5.0f, 12.0f, 120.0f));
                setMagic_L(EHP(lv,1.0f,2.0f,60.0f));
                setMagic_S(EHP(lv,1.0f,1.0f,50.0f));

                setMoney(EHP(lv,0.5f,0.5f,4.0f));
                setExp(EHP(lv,3.0f,2.0f,1.0f),eTN);

                // This branch never writes MAXSP, CRIT, DUCK or DEFENCE, so those keep the values
                // already in the array, and a reset copies whatever MAXSP holds into SP.
                if(isReset) {
                    setHp(getMaxHp());
                    setSp(getMaxSp());
                }
                break;
        }

    }

    public void addLv(int eTN){
        int lv = getLv();
        // Level is capped at 99; HP, SP and power are left as they are.
        if(++lv > 99) lv = 99;
        setLv(lv,eTN,false); // 升级后不重置HP/POW
    }

    public int getExp(){
        // Arrays too short to hold EXP report 0 experience.
        if(EXP<values.length) {
            int exp = Integer.parseInt(values[EXP]);
            return exp;
        }
        return 0;
    }

    public void setExp(int exp,int eTN){
        values[EXP] = String.valueOf(exp);
    }
    public void addExp(int exp,int eTN){
        int currentExp = getExp();
        int newExp = currentExp + exp;
        // Experience, second experience and money totals are all capped at 999999999.
        if(newExp > 999999999)
            newExp = 999999999;
        setExp(newExp,eTN);
    }

    public int getExp2(){
        int exp = Integer.parseInt(values[EXP2]);
        return exp;
    }
    public void setExp2(int exp){
        values[EXP2] = String.valueOf(exp);
    }
    public void addExp2(int exp){
        int currentExp2 = getExp2();
        int newExp2 = currentExp2 + exp;
        if(newExp2 > 999999999)
            newExp2 = 999999999;
        setExp2(newExp2);
    }
    public void deleteExp2(int exp){
        int currentExp2 = getExp2();
        int newExp2 = currentExp2 - exp;
        // Never drops below 0.
        if(newExp2 < 0)
            newExp2 = 0;
        setExp2(newExp2);
    }

    public int getPow(){
        int pow = Integer.parseInt(values[POW]);
        return pow;
    }

    public void setPow(int pow){
        values[POW] = String.valueOf(pow);
    }

    public void addPow(int pow){
        int currentPow = getPow();
        int newPow = currentPow + pow;
        // add and delete keep power within 0 to 100; setPow itself accepts any value.
        if(newPow > 100)
            newPow = 100;
        setPow(newPow);
    }

    public void deletePow(int pow){
        int currentPow = getPow();
        int newPow = currentPow - pow;
        if(newPow < 0)
            newPow = 0;
        setPow(newPow);
    }
    public int getMoney(){
        int money = Integer.parseInt(values[MONEY]);
        return money;
    }

    public void setMoney(int money){
        values[MONEY] = String.valueOf(money);
    }

    public void addMoney(int money){
        int currentMoney = getMoney();
        int newMoney = currentMoney + money;
        if(newMoney > 999999999)
            newMoney = 999999999;
        setMoney(newMoney);
    }

    public void deleteMoney(int money){
        int currentMoney = getMoney();
        int newMoney = currentMoney - money;
        if(newMoney < 0)
            newMoney = 0;
        setMoney(newMoney);
    }

    public float getDuck(){
        float duck = Float.parseFloat(values[DUCK]);
        return duck;
    }

    public void setDuck(float duck){
        // Dodge is capped at 50 on every write, including writes through addDuck; setCrit has no
        // cap.
        if(duck > 50 )
            duck = 50;
        values[DUCK] = String.valueOf(duck);
    }

    public void addDuck(float duck){
        float currentDuck = getDuck();
        float newDuck = currentDuck + duck;
        setDuck(newDuck);
    }

    public float getCrit(){
        float crit = Float.parseFloat(values[CRIT]);
        return crit;
    }

    public void setCrit(float crit){
        values[CRIT] = String.valueOf(crit);
    }

    public void addCrit(float crit){
        float currentCrit = getCrit();
        float newCrit = currentCrit + crit;
        setCrit(newCrit);
    }

    public int getMagic_S(){
        System.out.println("property[MAGIC_S] = "+values[MAGIC_S]+" ll "+values[MAGIC_L]);
        int magic_s = Integer.parseInt(values[MAGIC_S]);
        return magic_s;
    }

    public void setMagic_S(int magic_s){
        values[MAGIC_S] = String.valueOf(magic_s);
    }

    public void addMagic_S(int magic_s){
        int currentMagic_S = getMagic_S();
        int newMagic_S = currentMagic_S + magic_s;
        setMagic_S(newMagic_S);
    }

    public int getMagic_L(){
        int magic_l = Integer.parseInt(values[MAGIC_L]);
        return magic_l;
    }

    public void setMagic_L(int magic_l){
        values[MAGIC_L] = String.valueOf(magic_l);
    }

    public void addMagic_L(int magic_l){
        int currentMagic_L = getMagic_L();
        int newMagic_L = currentMagic_L + magic_l;
        setMagic_L(newMagic_L);
    }

    public int getAct_S(){
        int act_s = Integer.parseInt(values[ACT_S]);
        return act_s;
    }

    public void setAct_S(int act_s){
        values[ACT_S] = String.valueOf(act_s);
    }

    public void addAct_S(int act_s){
        int currentAct_S = getAct_S();
        int newAct_S = currentAct_S + act_s;
        setAct_S(newAct_S);
    }

    public int getAct_L(){
        int act_l = Integer.parseInt(values[ACT_L]);
        return act_l;
    }

    public void setAct_L(int act_l){
        values[ACT_L] = String.valueOf(act_l);
    }

    public void addAct_L(int act_l){
        int currentAct_L = getAct_L();
        int newAct_L = currentAct_L + act_l;
        setAct_L(newAct_L);
    }

    public int getSp(){
        int sp = Integer.parseInt(values[CURRENTSP]);
        return sp;
    }

    public void setSp(int sp){
        // setSp and setHp floor at 0. Only addSp and addHp cap at the maximum, so a value set
        // above the maximum is kept as given.
        if(sp < 0)
            sp = 0;
        values[CURRENTSP] = String.valueOf(sp);
    }

    public void addSp(int sp){
        int currentSp = getSp();
        int newSp = currentSp + sp;
        if(newSp > getMaxSp())
            newSp = getMaxSp();
        setSp(newSp);
    }

    public void deleteSp(int sp){
        int currentSp = getSp();
        int newSp = currentSp - sp;
        if(newSp < 0)
            newSp = 0;
        setSp(newSp);
    }

    public int getMaxSp(){
        int sp = Integer.parseInt(values[MAXSP]);
        return sp;
    }

    public void setMaxSp(int sp){
        values[MAXSP] = String.valueOf(sp);
    }

    public void addMaxSp(int sp){
        int currentSp = getMaxSp();
        currentSp += sp;
        setMaxSp(currentSp);
    }


    public int getMaxHp(){
        int hp = Integer.parseInt(values[MAXHP]);
        return hp;
    }

    public void setMaxHp(int hp){
        values[MAXHP] = String.valueOf(hp);
    }

    /**
     * Raising MaxHp does not change current HP.
     */
    public void addMaxHp(int hp){
        int currentHp = getMaxHp();
        currentHp += hp;
        setMaxHp(currentHp);
    }

    public int getHp(){
        int hp = Integer.parseInt(values[CURRENTHP]);
        return hp;
    }

    public void setHp(int hp){
        if(hp < 0)
            hp = 0;
        values[CURRENTHP] = String.valueOf(hp);
    }

    public void addHp(int hp){
        int currentHp = getHp();
        int newHp = currentHp + hp;
        if(newHp > getMaxHp())
            newHp = getMaxHp();
        setHp(newHp);
    }

    /**
     * deleteHp clamps at 0, and setHp clamps again.
     */
    public void deleteHp(int hp){
        int currentHp = getHp();
        int newHp = currentHp - hp;
        if(newHp < 0)
            newHp = 0;
        setHp(newHp);
    }

    public int getDefence(){
        int defence = Integer.parseInt(values[DEFENCE]);
        return defence;
    }

    public void setDefence(int defence){
        values[DEFENCE] = String.valueOf(defence);
    }

    public void addDefence(int defence){
        int currentDefence = getDefence();
        int newDefence = defence + currentDefence;
        setDefence(newDefence);
    }

    /**
     * The array is stored directly, so this Property and the caller share it; it must supply every
     * slot that the getters read.
     */
    public Property(String[] initialValues){
        this.values = initialValues;
    }

    /**
     * Cubic 0.5lv³ + 0.5lv² + lv + 2: level 10 gives 500 + 50 + 10 + 2 = 562.
     */
    public int EXP(float lv){
        return (int)(lv * lv * lv * 0.5 + lv * lv * 0.5 + lv + 2);
    }
 // 通用属性成长算法
    /**
     * @param level 当前等级
     * @param a 二次项系数
     * @param b 一次项系数
     * @param c 常数项
     * @return 计算后的属性值
     */
    public int EHP(float level, float a, float b, float c) {
        // The int cast truncates toward zero: level 3 with 0.5, 3.5 and 200 is 4.5 + 10.5 + 200 =
        // 215.
        return (int)(level * level * a + level * b + c);
    }

    // 线性成长（带基础值）
    public int DaMage(float level, float linearRate, float baseDMage) {
        // Level 10 at rate 4 with base 20 gives 60.
        return (int)(linearRate * level + baseDMage);
    }
    
    public float crit(float lv, float k) {
          // Starts at 5 at level 1 and rises with the sine of (lv - 1) x 0.015 radians. At level
          // 99 the angle is 1.47 and its sine is about 0.995, so k 20 gives about 24.9 and k 10
          // about 15, below the 50 dodge cap.
          return 5 + k * (float)Math.sin((lv - 1) * 0.015d);
    }

}
