package app.crossword.ui;

/**
 * Integer ids used to look up views, for example idLowerA for the version text in AboutFragment.
 * Each field is a compile-time constant, so Java copies its value into every class that reads it;
 * after changing a value, every caller must be recompiled or it keeps the old number.
 */
public final class ResourceIds {
    /**
     * Each value must match an id in the layout being searched; otherwise findViewById returns
     * null and the caller's first call on the result throws NullPointerException. Each letter has
     * Lower, Lower0, upper and upper0 forms.
     */
    public static final int idLowerA = 2131296270;
    public static final int idLowerA0 = 2131296539;
    public static final int idLowerA1 = 2131296822;
    public static final int idA = 2131296435;
    public static final int idA0 = 2131296707;
    public static final int idLowerB = 2131296317;
    public static final int idLowerB0 = 2131296540;
    public static final int idLowerB1 = 2131296830;
    public static final int idB = 2131296436;
    public static final int idB0 = 2131296708;
    public static final int idLowerC = 2131296327;
    public static final int idLowerC0 = 2131296541;
    public static final int idLowerC1 = 2131296831;
    public static final int idC = 2131296437;
    public static final int idC0 = 2131296709;
    public static final int idLowerD = 2131296337;
    public static final int idLowerD0 = 2131296564;
    public static final int idLowerD1 = 2131296832;
    public static final int idD = 2131296438;
    public static final int idD0 = 2131296710;
    public static final int idLowerE = 2131296338;
    public static final int idLowerE0 = 2131296565;
    public static final int idLowerE1 = 2131296833;
    public static final int idE = 2131296468;
    public static final int idE0 = 2131296712;
    public static final int idLowerF = 2131296340;
    public static final int idLowerF0 = 2131296568;
    public static final int idLowerF1 = 2131296865;
    public static final int idF = 2131296469;
    public static final int idF0 = 2131296713;
    public static final int idLowerG = 2131296353;
    public static final int idLowerG0 = 2131296569;
    public static final int idLowerG1 = 2131296868;
    public static final int idG = 2131296470;
    public static final int idG0 = 2131296714;
    public static final int idLowerH = 2131296354;
    public static final int idLowerH0 = 2131296583;
    public static final int idLowerH1 = 2131296869;
    public static final int idH = 2131296471;
    public static final int idH0 = 2131296715;
    public static final int idLowerI = 2131296355;
    public static final int idLowerI0 = 2131296614;
    public static final int idLowerI1 = 2131296871;
    public static final int idI = 2131296472;
    public static final int idI0 = 2131296716;
    public static final int idLowerJ = 2131296356;
    public static final int idLowerJ0 = 2131296615;
    public static final int idLowerJ1 = 2131296873;
    public static final int idJ = 2131296473;
    public static final int idJ0 = 2131296717;
    public static final int idLowerK = 2131296357;
    public static final int idLowerK0 = 2131296616;
    public static final int idLowerK1 = 2131296875;
    public static final int idK = 2131296474;
    public static final int idK0 = 2131296718;
    public static final int idLowerL = 2131296359;
    public static final int idLowerL0 = 2131296623;
    public static final int idLowerL1 = 2131296897;
    public static final int idL = 2131296475;
    public static final int idL0 = 2131296720;
    public static final int idLowerM = 2131296360;
    public static final int idLowerM0 = 2131296624;
    public static final int idLowerM1 = 2131296906;
    public static final int idM = 2131296476;
    public static final int idM0 = 2131296721;
    /**
     * From n onward there is no Lower1 form, so a loop or table over every letter's Lower1 id must
     * stop at m.
     */
    public static final int idLowerN = 2131296381;
    public static final int idLowerN0 = 2131296650;
    public static final int idN = 2131296477;
    public static final int idN0 = 2131296727;
    public static final int idLowerO = 2131296384;
    public static final int idLowerO0 = 2131296651;
    public static final int idO = 2131296478;
    public static final int idO0 = 2131296782;
    public static final int idLowerP = 2131296385;
    public static final int idLowerP0 = 2131296652;
    public static final int idP = 2131296479;
    public static final int idP0 = 2131296791;
    public static final int idLowerQ = 2131296401;
    public static final int idLowerQ0 = 2131296653;
    public static final int idQ = 2131296480;
    public static final int idQ0 = 2131296795;
    public static final int idLowerR = 2131296403;
    public static final int idLowerR0 = 2131296654;
    public static final int idR = 2131296482;
    public static final int idR0 = 2131296796;
    public static final int idLowerS = 2131296409;
    public static final int idLowerS0 = 2131296655;
    public static final int idS = 2131296484;
    public static final int idS0 = 2131296797;
    public static final int idLowerT = 2131296410;
    public static final int idLowerT0 = 2131296656;
    public static final int idT = 2131296506;
    public static final int idT0 = 2131296798;
    public static final int idLowerU = 2131296413;
    public static final int idLowerU0 = 2131296657;
    public static final int idU = 2131296519;
    public static final int idU0 = 2131296799;
    public static final int idLowerV = 2131296417;
    public static final int idLowerV0 = 2131296668;
    public static final int idV = 2131296527;
    public static final int idV0 = 2131296800;
    public static final int idLowerW = 2131296427;
    public static final int idLowerW0 = 2131296701;
    public static final int idW = 2131296528;
    public static final int idW0 = 2131296801;
    public static final int idLowerX = 2131296431;
    public static final int idLowerX0 = 2131296702;
    public static final int idX = 2131296529;
    public static final int idX0 = 2131296802;
    public static final int idLowerY = 2131296433;
    public static final int idLowerY0 = 2131296705;
    public static final int idY = 2131296535;
    public static final int idY0 = 2131296803;
    public static final int idLowerZ = 2131296434;
    public static final int idLowerZ0 = 2131296706;
    public static final int idZ = 2131296536;
    public static final int idZ0 = 2131296804;
}
