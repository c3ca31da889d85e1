/*
 * Shows the signed-in user's profile as a three-row list (avatar, nickname, gender) and lets the
 * user change each value. Each row is built from AccountManager's current user when it is drawn.
 * Tapping the nickname or gender row pushes an edit page. Tapping the avatar starts a chain of
 * activity results: capture or pick, then a square crop, then an upload of the cropped file, then
 * deletion of the temporary files. The fragment listens on the event bus from onCreate to
 * onDestroy and redraws the list when a profile-update event arrives while its adapter exists.
 */
package com.galvavel.seetao.ui.me;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.Navigation;
import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.model.account.AccountManager;
import com.galvavel.seetao.model.account.User;
import com.galvavel.seetao.ui.base.list.ListView;
import com.galvavel.seetao.ui.widgets.AlertDialogView;
import com.galvavel.seetao.ui.widgets.ProgressView;
import com.squareup.otto.Subscribe;

import java.io.File;

public class ProfilePageFragment extends PageFragment {

  /**
   * These are the row positions in the list. getView switches on the literal values 0, 1 and 2, so
   * these constants and those cases must stay in step.
   */
  static final int avatarItemType     = 0;
  static final int nickNameItemType   = avatarItemType + 1;
  static final int genderItemType     = avatarItemType + 2;

  /**
   * Holds the row count, avatarItemType + 3 = 3, which getCount returns. Adding a row means
   * raising this and adding a matching case in getView.
   */
  static final int itemCount          = avatarItemType + 3;

  /**
   * onActivityResult uses these request codes to tell which step of the avatar flow has returned:
   * capture then crop, or pick then crop.
   */
  private static final int requestCapture = 1;
  private static final int requestPick    = 2;
  private static final int requestCrop    = 3;


  /**
   * Created in onCreateView and set to null in onDestroyView. A null value tells
   * onUserProfileUpdated that no list is showing.
   */
  ProfileAdapter adapter;
  AccountManager accountManager;

  @InjectView(R.id.list_view)       ListView mListView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    accountManager = AccountManager.getInstance();
    // Pairs with the unregister in onDestroy, so events can arrive while the view is destroyed.
    // The null check on adapter covers that window.
    getEventBus().register(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_me_profile, container, false);
    // Fills mListView through the generated injector. This must run before the adapter is
    // attached.
    ButterKnife.inject(this, v);

    adapter = new ProfileAdapter();
    mListView.setAdapter(adapter);

    return v;
  }

  @Override
  public void onDestroy() {
    getEventBus().unregister(this);
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing the adapter makes later profile-update events skip the refresh until the view is
    // created again.
    adapter = null;
  }

  void showAvatarSourceDialog() {
    final AlertDialogView alertDialogView = AlertDialogView.createContextMenu(getActivity());
    alertDialogView.setItemsFromResources(new int[]{R.string.capture_photo, R.string.pick_photo});
    alertDialogView.setOnButtonClickListener(new AlertDialogView.OnButtonClickListener() {
      @Override
      public void onButtonClick(int i) {
        // Dialog item indices follow the resource array order. Index 0 is capture, and any other
        // index falls through to pick.
        if (i == 0) {
          launchCamera();
        } else {
          launchPhotoPick();
        }
      }
    });
    alertDialogView.show();
  }

  /**
   * Returns the same fixed path on the external storage root every time, or null if that directory
   * is null. launchCamera, onActivityResult and deleteTempImages all rely on getting the same file
   * back.
   */
  File getOriginImageFile() {
    File file = null;
    File sdcard = Environment.getExternalStorageDirectory();
    if (sdcard != null) {
      file = new File(sdcard, "originImage.jpg");
    }
    return file;
  }

  File getCroppedImageFile() {
    File file = null;
    File sdcard = Environment.getExternalStorageDirectory();
    if (sdcard != null) {
      file = new File(sdcard, "croppedImage.jpg");
    }
    return file;
  }

  void launchCamera() {
    Intent imageCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

    if (getOriginImageFile() == null) {
      Toast.makeText(getActivity(), R.string.cannot_write_file, Toast.LENGTH_SHORT).show();
    } else {
      // The camera writes the full image to this file instead of returning it in the result
      // Intent. The requestCapture branch later reads it back from the same path.
      imageCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getOriginImageFile()));
      startActivityForResult(imageCapture, requestCapture);
    }
  }

  void launchPhotoPick() {
    // The chosen image comes back as a Uri in the result Intent's data, which the requestPick
    // branch passes on to cropImage.
    Intent getImageIntent = new Intent(Intent.ACTION_PICK);
    getImageIntent.setType("image/*");
    startActivityForResult(getImageIntent, requestPick);
  }

  void cropImage(Uri sourceImageUri) {
    // Asks for a 1:1 crop scaled to 300 by 300 pixels. With return-data false, the result is
    // written to the EXTRA_OUTPUT file rather than placed in the Intent.
    Intent intent = new Intent("com.android.camera.action.CROP");
    intent.setDataAndType(sourceImageUri, "image/*");
    intent.putExtra("crop", "true");

    // aspectX aspectY 是宽高的比例
    intent.putExtra("aspectX", 1);
    intent.putExtra("aspectY", 1);

    // outputX,outputY 是剪裁图片的宽高
    intent.putExtra("outputX", 300);
    intent.putExtra("outputY", 300);
    intent.putExtra("return-data", false);

    File croppedImageFile = getCroppedImageFile();
    if (croppedImageFile == null) {
      Toast.makeText(getActivity(), R.string.cannot_write_file, Toast.LENGTH_SHORT).show();
    } else {
      intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(croppedImageFile));
      startActivityForResult(intent, requestCrop);
    }
  }

  void openGenderEdit() {
    PageFragment pageFragment = new GenderEditPageFragment();
    Navigation.pushFragment(getActivity(), pageFragment);
  }

  void openNickNameEdit() {
    PageFragment pageFragment = new NickNameEditPageFragment();
    Navigation.pushFragment(getActivity(), pageFragment);
  }

  @Subscribe
  public void onUserProfileUpdated(User.UserProfileUpdateEvent event) {
    // reflect user profile changed.
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onActivityResult(final int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any result code other than canceled lets the flow go on, so a cancelled capture, pick or
    // crop simply ends it.
    if (resultCode != FragmentActivity.RESULT_CANCELED) {
      final FragmentActivity activity = getActivity();
      if (requestCode == requestCapture) {
        // Each step starts the next one. Capture crops the saved original file, pick crops the
        // returned Uri, and crop uploads the cropped file.
        cropImage(Uri.fromFile(getOriginImageFile()));
      } else if (requestCode == requestPick) {
        cropImage(data.getData());

      } else if (requestCode == requestCrop) {
        final User user = getCurrentUser();
        // The progress view stays up until one of the two upload callbacks hides it.
        ProgressView.show(activity, true);
        user.updateUserAvatar(getCroppedImageFile(), new User.UserProfileUpdateListener() {
          @Override
          public void onSuccess(User user) {
            // The update event has stored the user already; the temp files go now.
            deleteTempImages();
            ProgressView.hide(activity);
          }
          @Override
          public void onError(int errorCode) {
            ProgressView.hide(activity);
            Toast.makeText(activity, R.string.upload_avatar_failure, Toast.LENGTH_SHORT).show();
            deleteTempImages();
          }
        });
      }
    }
  }

  /**
   * Removes both temporary images once an upload finishes, whether it succeeded or failed. Files
   * that are absent, or a null path, are skipped.
   */
  void deleteTempImages() {
    File file = getOriginImageFile();
    if (file != null && file.exists()) {
      file.delete();
    }
    file = getCroppedImageFile();
    if (file != null && file.exists()) {
      file.delete();
    }
  }

  /**
   * Holds no data of its own. Every row reads accountManager.getUser() when it is drawn, so
   * notifyDataSetChanged is enough to show the latest profile.
   */
  class ProfileAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      return itemCount;
    }

    @Override
    public Object getItem(int i) {
      // Rows have no item objects. getItem returns null, and getItemId uses the position as the
      // id.
      return null;
    }

    @Override
    public long getItemId(int i) {
      return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
      // convertView is not reused; every call inflates a fresh row. Only positions 0 to 2 are
      // reached, because getCount returns itemCount.
      View view = null;
      Context context = viewGroup.getContext();
      LayoutInflater layoutInflater = LayoutInflater.from(context);

      User user = accountManager.getUser();
      switch (i) {
        case 0:
          view = layoutInflater.inflate(R.layout.listitem_settings_avatar, viewGroup, false);
          ImageView avatarImageView = (ImageView)ButterKnife.findById(view, R.id.avatar);
          ImageLoader.getInstance().displayImage(user.image, avatarImageView);
          view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              showAvatarSourceDialog();
            }
          });
          break;
        case 1:
          // The nickname and gender rows share one title-plus-detail layout and differ only in
          // their text and click target.
          view = layoutInflater.inflate(R.layout.listitem_settings_detail_disclosure, viewGroup, false);
          TextView listItemTitle = (TextView)ButterKnife.findById(view, R.id.list_item_title);
          TextView detailInfo = (TextView)ButterKnife.findById(view, R.id.detail_disclosure);
          listItemTitle.setText(R.string.nick_name);
          detailInfo.setText(user.nickname);
          view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              openNickNameEdit();
            }
          });
          break;
        case 2:
          view = layoutInflater.inflate(R.layout.listitem_settings_detail_disclosure, viewGroup, false);
          listItemTitle = (TextView)ButterKnife.findById(view, R.id.list_item_title);
          detailInfo = (TextView)ButterKnife.findById(view, R.id.detail_disclosure);
          listItemTitle.setText(R.string.gender);
          detailInfo.setText(user.getLocalizedGender(context));
          // Hides the divider on the gender row, since it is the last row in the list.
          view.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
          view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              openGenderEdit();
            }
          });
          break;
      }

      return view;
    }
  }

}
