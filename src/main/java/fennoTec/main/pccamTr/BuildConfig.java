package fennoTec.main.pccamTr;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
