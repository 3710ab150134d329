/*
 * Ad settings that the screens read before they add a banner.
 */
package valromex.notification.history.greenapple;

public class GreenApple_Const {

    public static boolean isActive_adMob = true;

    /**
     * A placeholder unit id, not a real one.
     */
    public static String BANNER_AD_PUB_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
}
