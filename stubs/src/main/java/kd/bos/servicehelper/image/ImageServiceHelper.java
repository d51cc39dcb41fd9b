// Stand-in of the platform: the url of a bill's image, from the host's data; null when there is none.
package kd.bos.servicehelper.image;

import standin.Data;

public class ImageServiceHelper {

    public static String viewPhoto(String imageNo, String userId, String userName) {
        return Data.section("images").getString(imageNo);
    }
}
