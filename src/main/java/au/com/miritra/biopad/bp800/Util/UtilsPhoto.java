/*
 * Loads boarder photos and the school logo and background into ImageViews with Glide. Each URL is
 * built as the storage base, then projectId_portalKey, then a slash and the file name. Photos get
 * a size prefix and a placeholder image; the logo and background get neither.
 */
package au.com.miritra.biopad.bp800.Util;

import android.content.Context;
import android.widget.ImageView;

import au.com.miritra.biopad.bp800.R;
import au.com.miritra.biopad.bp800.objects.Assets;
import au.com.miritra.biopad.bp800.objects.Boarder;
import au.com.miritra.biopad.bp800.objects.Reach;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.Objects;

public class UtilsPhoto {

    private static String photoStorageBaseURL = "https://storage.googleapis.com/";

    public static void loadPhoto(Context context, Boarder boarder, Reach reach, String photoSize, ImageView imageContainer) {

        // A null context returns without loading, leaving the ImageView unchanged.
        if (context == null) {
            return;
        }

        // The file name is _size_photo, so project p, key k, size s and photo a.jpg give
        // p_k/_s_a.jpg after the storage base.
        String photoName = "_" + photoSize + "_" + boarder.getPh();
        String url = photoStorageBaseURL + reach.getProjectId() + "_" + reach.getPortalKey() + "/" +photoName;

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.icon_reach);//在加载资源过程中，显示一张默认图片
        requestOptions.error(R.drawable.icon_reach);//加载失败时，显示一张默认图片

        Glide.with(context).setDefaultRequestOptions(requestOptions).load(url).into(imageContainer);
    }

    /**
     * Same as the Boarder overload, but takes the photo name directly.
     */
    public static void loadPhoto(Context context, String boarderPhoto, Reach reach, String photoSize, ImageView imageContainer) {
        if (context == null) {
            return;
        }

        String photoName = "_" + photoSize + "_" + boarderPhoto;
        String url = photoStorageBaseURL + reach.getProjectId() + "_" + reach.getPortalKey() + "/" +photoName;

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.icon_reach);//在加载资源过程中，显示一张默认图片
        requestOptions.error(R.drawable.icon_reach);//加载失败时，显示一张默认图片

        Glide.with(context).setDefaultRequestOptions(requestOptions).load(url).into(imageContainer);
    }

    public static void loadSchoolLogo(Context context, Reach reach, Assets assets, ImageView imageContainer) {
        if (context == null) {
            return;
        }

        String url = photoStorageBaseURL + reach.getProjectId() + "_" + reach.getPortalKey() + "/" + assets.getSchoolEmblem();

        // The null check above means requireNonNull cannot throw here; no placeholder or error
        // image is set.
        Glide
                .with(Objects.requireNonNull(context))
                .load(url)
                .into(imageContainer);
    }

    public static void loadSchoolBackground(Context context, Reach reach, Assets assets, ImageView imageContainer) {
        if (context == null) {
            return;
        }

        String url = photoStorageBaseURL + reach.getProjectId() + "_" + reach.getPortalKey() + "/" + assets.getLoginBkg();
        Glide
                .with(Objects.requireNonNull(context))
                .load(url)
                .into(imageContainer);
    }
}
