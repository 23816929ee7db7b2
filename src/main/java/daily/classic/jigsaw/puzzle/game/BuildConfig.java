package daily.classic.jigsaw.puzzle.game;

public final class BuildConfig {

  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final String APPLICATION_ID = "daily.classic.jigsaw.puzzle.game";

  public static final String BUILD_TYPE = "release";

  public static final String VERSION_NAME = "1.1.1";

  public static final int VERSION_CODE = 111;
}
