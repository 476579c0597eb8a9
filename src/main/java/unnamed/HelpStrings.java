/*
 * Holds constant label and help text for the help screens, plus two integer codes that tell the
 * kinds of recognition result apart; it has no state or logic.
 */
package unnamed;

public final class HelpStrings {
    /**
     * Each of these four labels starts with a space, unlike the three labels further down.
     */
    public static final String identifyLabel = " IDing a Song";
    public static final String picksLabel = " ID Picks and More!";
    public static final String subscriptionLabel = " Subscription";
    public static final String aboutLabel = " About MusicID";
    /**
     * The help texts each end with a trailing space.
     */
    public static final String identifyHelp = "Select ID Song! in the main menu to get started. You will have a second or two before you hear the sound that will let you know that the phone is listening to the music. Always try to get the phone as close to the music as possible. The cleaner the sound source, the better chance of finding your song! ";
    public static final String picksHelp = "Once a song is found if a ring tone or wallpaper is available, you will see a link for purchasing this content! You will also see the ID Picks option if we can come up with something related that you might be interested in, such as another track by that artist. Click on the links to be taken to the MEdia Mall where you will get pricing and purchasing info for the ring tone or wallpaper. ";
    public static final String subscriptionHelp = "You can use MusicID as much as you want and only pay your one monthly subscription fee! If you would like to cancel your subscription please visit the following website http://billing.example, enter the appropriate information, and you should be unsubscribed from the service. ";
    /**
     * These three labels have no leading space.
     */
    public static final String infoLabel = "ID Info";
    public static final String deleteLabel = "Delete ID";
    public static final String newIdLabel = "New ID!";
    /**
     * Result types of a recognition reply: one without a subscription link, and one that carries
     * it.
     */
    public static final int subscribedResult = 1;
    /**
     * The values 1 and 2 are distinct, so the two kinds of result can be told apart by value
     * alone.
     */
    public static final int subscriptionNeededResult = 2;
}
