/*
 * Wraps a single umeng social service for sharing content and for authorising third-party
 * platforms. init must run first, and it keeps the application context. Each share method picks a
 * title, a text, an image and a link, and passes them to share. share joins these into one text,
 * sets that text and the image on the shared service, then opens the share board or posts straight
 * to one platform. The result code becomes a toast and, when a listener is given, a single
 * success, cancel or error callback. authorize registers the QQ and Sina SSO handlers before it
 * starts the OAuth verification.
 */
package com.galvavel.seetao.socialize;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.galvavel.seetao.R;
import com.galvavel.seetao.model.entities.PlayItem;
import com.galvavel.seetao.model.entities.Program;
import com.galvavel.seetao.model.entities.Review;
import com.galvavel.seetao.model.entities.Still;
import com.galvavel.seetao.model.entities.Vote;
import com.galvavel.seetao.ui.views.TaggedImageView;
import com.galvavel.seetao.utils.AppUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.weixin.controller.UMWXHandler;

/**
 * Sharing and third-party authorisation through umeng social. A share carries a title, a text, an
 * image and a link: entities link to their app page ({@code http://app.example/<path>?id=}), a
 * review row to its targetUrl, web content to its url. The share result is shown as a toast.
 */
public class Socialize {
    private static final String DESCRIPTOR = "com.umeng.share";

    /**
     * Stays null until init runs, so getInstance returns null before that.
     */
    private static Socialize instance;

    /**
     * The application context, so the singleton holds no activity.
     */
    private final Context context;
    /**
     * The same service serves every share, so setShareContent and setShareMedia replace whatever
     * the previous share set.
     */
    private final UMSocialService service;

    public interface ShareListener {
        void onSuccess();
        void onError();
        void onCancel();
    }

    public interface AuthorizeListener {
        void onSuccess();
        void onError();
        void onCancel();
    }

    public static void init(Context context) {
        instance = new Socialize(context.getApplicationContext());
    }

    public static Socialize getInstance() {
        return instance;
    }

    private Socialize(Context context) {
        this.context = context;
        service = UMServiceFactory.getUMSocialService(DESCRIPTOR);
    }

    public static void authorizeQQ(Activity activity) {
        new UMQQSsoHandler(activity).addToSocialSDK();
    }

    public static void authorizeSina(Activity activity) {
        new SinaSsoHandler().addToSocialSDK();
    }

    public static UMWXHandler createWeixinHandler(Activity activity) {
        UMWXHandler handler = new UMWXHandler(activity);
        handler.addToSocialSDK();
        return handler;
    }

    /** Platforms that need an authorisation before a share is posted to them. */
    public boolean isSsoMedia(SHARE_MEDIA platform) {
        // WEIXIN and any platform other than these three return false.
        return platform == SHARE_MEDIA.SINA || platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE;
    }

    public boolean isAuthorized(SHARE_MEDIA platform) {
        // Reads the stored OAuth state for the platform from the application context.
        return OauthHelper.isAuthenticated(context, platform);
    }

    public void authorize(Activity activity, SHARE_MEDIA platform, final AuthorizeListener listener) {
        // Both SSO handlers are registered before verification, whichever platform is asked for.
        authorizeQQ(activity);
        authorizeSina(activity);
        // The listener must not be null, because each callback forwards to it without a check;
        // onStart is ignored.
        service.doOauthVerify(activity, platform, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                listener.onSuccess();
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                listener.onError();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                listener.onCancel();
            }
        });
    }

    public void shareProgram(Activity activity, Program program) {
        share(activity, null, program.getDisplayTitle(), program.description,
                image(activity, program.coverImageUrl), appLink("program", program.id), null);
    }

    public void shareStill(Activity activity, Still still, TaggedImageView imageView) {
        // A loaded TaggedImageView is captured as a bitmap. Otherwise the tagged image URL is
        // used, and the thumbnail URL when there is no tagged image.
        Bitmap bitmap = imageView != null && imageView.isImageLoaded() ? imageView.captureBitmap() : null;
        UMImage image = bitmap != null ? new UMImage(activity, bitmap)
                : image(activity, still.taggedImage != null ? still.taggedImage.imageUrl : still.thumbnailImageUrl);
        share(activity, null, still.getDisplayTitle(), still.title, image, appLink("still", still.id), null);
    }

    public void shareReview(Activity activity, Review review) {
        // No image is attached, and the link is the review's own targetUrl rather than an app
        // link.
        share(activity, null, review.targetTitle, review.content, null, review.targetUrl, null);
    }

    public void shareReviewTo(Activity activity, String text, String imageUrl, String reviewId, SHARE_MEDIA platform) {
        // Posts straight to the given platform with no title, so the text is just the given text
        // and the review link.
        share(activity, platform, null, text, image(activity, imageUrl), appLink("review", reviewId), null);
    }

    public void shareVote(Activity activity, Vote vote) {
        share(activity, null, vote.title, vote.content, image(activity, vote.imageUrl), appLink("vote", vote.id), null);
    }

    public void sharePlayItem(Activity activity, PlayItem item) {
        // The text is null, so the shared content is only the title and the link.
        share(activity, null, item.title, null, image(activity, item.thumbnailImageUrl),
                appLink("playItem", item.id), null);
    }

    public void shareWebContent(Activity activity, String title, String desc, String imageUrl, String url,
                                ShareListener listener) {
        // The only share method that takes a caller's listener; the others pass null.
        share(activity, null, title, desc, image(activity, imageUrl), url, listener);
    }

    public void shareAppToWeixin(Activity activity) {
        // The launcher icon is decoded into a bitmap for the image, and the link is the bare base
        // URL.
        Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
        share(activity, SHARE_MEDIA.WEIXIN, activity.getString(R.string.app_name),
                activity.getString(R.string.share_app_text), new UMImage(activity, icon), AppUtils.getBaseUrl(), null);
    }

    private static String appLink(String path, String id) {
        // Example: with base URL B, appLink("still", "42") gives "B/still?id=42".
        return AppUtils.getBaseUrl() + "/" + path + "?id=" + id;
    }

    private static UMImage image(Activity activity, String url) {
        // A null or empty URL gives a null image, which setShareMedia then receives.
        return TextUtils.isEmpty(url) ? null : new UMImage(activity, url);
    }

    /** Posts straight to the platform, or opens the share board when it is null. */
    private void share(final Activity activity, SHARE_MEDIA platform, String title, String text, UMImage image,
                       String link, final ShareListener listener) {
        StringBuilder content = new StringBuilder();
        // Empty parts are skipped, so no blank lines appear. Example: title "T", text null and
        // link "L" give "T\nL".
        for (String part : new String[] {title, text, link}) {
            if (!TextUtils.isEmpty(part)) {
                content.append(content.length() > 0 ? "\n" : "").append(part);
            }
        }
        service.setShareContent(content.toString());
        service.setShareMedia(image);

        SocializeListeners.SnsPostListener postListener = new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                // Any code other than success or cancel counts as an error.
                boolean success = eCode == StatusCode.ST_CODE_SUCCESSED;
                boolean cancelled = eCode == StatusCode.ST_CODE_ERROR_CANCEL;
                // A cancel shows no toast.
                if (!cancelled) {
                    Toast.makeText(activity, success ? R.string.share_success : R.string.share_failure,
                            Toast.LENGTH_SHORT).show();
                }
                if (listener != null) {
                    if (success) {
                        listener.onSuccess();
                    } else if (cancelled) {
                        listener.onCancel();
                    } else {
                        listener.onError();
                    }
                }
            }
        };
        if (platform == null) {
            // A null platform opens the board, where the user picks the target.
            service.openShare(activity, postListener);
        } else {
            service.postShare(activity, platform, postListener);
        }
    }
}
