package unnamed;

/**
 * Names of the images the trial, splash and help screens load from the resource folder of the
 * screen width (/res/<ScreenWidth>/).
 */
public final class Resources {
    /**
     * Only one splash is loaded. ActivationScreen chooses it by TAGit.useAltSplash.
     */
    public static final String splash = "splash.png";
    public static final String altSplash = "altsplash.png";

    public static final String trialMessage = "trial.png";
    public static final String expiredMessage = "expired.png";
    public static final String frame = "frame.png";
    public static final String trialSoftKeys = "trialsoftkeys.png";
    public static final String expiredSoftKeys = "expiredsoftkeys.png";
    /**
     * There are seven spinner frames, numbered 1 to 7.
     */
    public static final String spinner1 = "spinner1.png";
    public static final String spinner2 = "spinner2.png";
    public static final String spinner3 = "spinner3.png";
    public static final String spinner4 = "spinner4.png";
    public static final String spinner5 = "spinner5.png";
    public static final String spinner6 = "spinner6.png";
    public static final String spinner7 = "spinner7.png";

    /**
     * These two files are also named in ResourceKeys, as helpTitleImage and backSoftKeyImage.
     */
    public static final String helpHeader = "helptitle.png";
    public static final String softKeys = "backsoftkey.png";
    public static final String scrollArrows = "arrows.png";
    // no image ships for the topics, so HelpScreen draws their text
    public static final String identifyHelpImage = "helpidentify.png";
    public static final String picksHelpImage = "helppicks.png";
    public static final String subscriptionHelpImage = "helpsubscription.png";
}
