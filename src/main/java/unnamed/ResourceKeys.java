package unnamed;

/**
 * Names of the resources the screens load. Image and sound names are looked up in the resource
 * folder of the screen width (/res/<ScreenWidth>/).
 */
public final class ResourceKeys {
    // record form (MainController)
    public static final String IDLE_SCREEN = "idle.png";
    /**
     * Each name must exist in the folder of every screen width the app runs on.
     */
    public static final String LISTEN_SCREEN = "listen.png";
    public static final String ANALYZE_SCREEN = "analyze.png";
    public static final String LISTEN_WAVE = "listenwave.png";
    public static final String ANALYZE_WAVE = "analyzewave.png";
    public static final String OVERLAY = "overlay.png";

    // headers and soft key bars shared by the screens
    public static final String headerImage = "header.png";
    public static final String softKeyBarImage = "softkeys.png";
    /**
     * backsoftkey.png and helptitle.png are also named in Resources, as softKeys and helpHeader.
     * Renaming either file means changing both classes.
     */
    public static final String backSoftKeyImage = "backsoftkey.png";
    public static final String sendSoftKeysImage = "sendsoftkeys.png";
    public static final String helpTitleImage = "helptitle.png";
    public static final String logoImage = "logo.png";

    // no match and recording error screens
    public static final String noMatchImage = "nomatch.png";
    public static final String noMatchFooterImage = "nomatchfooter.png";
    public static final String errorOverlayImage = "erroroverlay.png";
    public static final String errorFooterImage = "errorfooter.png";

    // results screen menu rows
    public static final String menuItemImage = "menuitem.png";
    public static final String menuItemSelectedImage = "menuitemselected.png";

    // full resource path of the text ResourceLoader hands back when a download fails
    public static final String fallbackResourcePath = "/res/noart.txt";

    public static final String defaultSmsText = "I just IDed a song with MusicID! Get it on your phone too.";

    public static final String fallbackUrl = "http://www.musicid.example/";
}
