/*
 * Holds a program's scan result as parsed from JSON and carries it between components as a
 * Parcelable. After parsing, afterParse flattens the items of all scenes into one list, stamps
 * each item with its scene's start time and records the indexes of the scene whose id matches the
 * result's own id. Scene and SceneItem have their own parcel formats, and each CREATOR reads
 * fields in exactly the order the matching writeToParcel wrote them. fakeResult builds random
 * sample data without any network call.
 */
package com.galvavel.seetao.model.scan;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.galvavel.seetao.model.entities.Entity;
import com.galvavel.seetao.model.entities.Review;
import com.galvavel.seetao.model.entities.TaggedImage;
import com.galvavel.seetao.model.entities.UnConfusionable;

import java.util.ArrayList;
import java.util.Random;

public class ScanResult extends Entity implements Parcelable {

  public String programId;
  public String programTitle;

  public String episode;
  public String programThumbnail;
  public ArrayList<Scene> scenes;
  /**
   * Not read from a parcel; only afterParse fills it, with every scene's items in scene order.
   */
  public ArrayList<SceneItem> sortedSceneItems;

  /**
   * Index into scenes of the scene whose id matches this result's id; left at 0 when no scene
   * matches.
   */
  public int currentScene;
  /**
   * Position in sortedSceneItems of the first item of the matching scene.
   */
  public int currentSceneItem;

  /**
   * The JSON keys lack the unit suffix that the field names carry.
   */
  @SerializedName("programStartTime")
  public long programStartTimeInSeconds;
  @SerializedName("programEndTime")
  public long programEndTimeInSeconds;

  public ArrayList<Review> commentList;

  /**
   * For example, title "Show" with episode "Ep 3" gives "Show Ep 3"; a null or empty episode gives
   * the title alone.
   */
  public String getDisplayTitle() {
    if (episode == null || episode.length() == 0) {
      return programTitle;
    } else {
      return programTitle + " " + episode;
    }
  }

  @Override
  public void afterParse(String jsonObject) {
    // With no scenes, sortedSceneItems stays null and both indexes keep their current values.
    if (scenes != null && scenes.size() > 0) {
      int size = scenes.size();
      sortedSceneItems = new ArrayList<SceneItem>();
      for (int i = 0; i < size; i++) {
        Scene scene = scenes.get(i);
        if (scene.id.equals(this.id)) {
          currentScene = i;
          // Taken before this scene's items are appended. For scenes with 2, 0 and 3 items where
          // the third matches, currentScene = 2 and currentSceneItem = 2 + 0 = 2.
          currentSceneItem = sortedSceneItems.size();
        }
        // Each item gets its scene's start time, so items in one scene share the same
        // timeInProgram.
        long timeInProgram = scene.startTimeInSeconds;
        int itemCount = scene.items == null ? 0 : scene.items.size();
        for (int j = 0; j < itemCount; j++) {
          SceneItem item = scene.items.get(j);
          item.timeInProgram = timeInProgram;
          sortedSceneItems.add(scene.items.get(j));
        }
      }
    }
  }

  public static class Scene implements Parcelable, UnConfusionable {

    @SerializedName("children")
    public ArrayList<SceneItem> items;

    public String id;

    @SerializedName("start_time")
    public long startTimeInSeconds;

    @SerializedName("end_time")
    public long endTimeInSeconds;

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // The field order here must match parseScene below, or every later read is misaligned.
      dest.writeList(items);
      dest.writeString(id);
      dest.writeLong(startTimeInSeconds);
      dest.writeLong(endTimeInSeconds);
    }

    public static Parcelable.Creator<ScanResult.Scene> CREATOR = new Parcelable.Creator<ScanResult.Scene>() {
      public ScanResult.Scene createFromParcel(Parcel in) {
        return parseScene(in);
      }

      public ScanResult.Scene[] newArray(int size) {
        return newSceneArray(size);
      }

      public ScanResult.Scene parseScene(Parcel in) {
        ScanResult.Scene scene = new ScanResult.Scene();
        // The list is rebuilt through the class loader, and its SceneItem elements come back
        // through SceneItem's own parcel format.
        scene.items = in.readArrayList(ScanResult.Scene.class.getClassLoader());
        scene.id = in.readString();
        scene.startTimeInSeconds = in.readLong();
        scene.endTimeInSeconds = in.readLong();
        return scene;
      }

      public ScanResult.Scene[] newSceneArray(int size) {
        return new ScanResult.Scene[size];
      }
    };
  }

  public static class SceneItem implements Parcelable, UnConfusionable {

    public int targetType;
    public String url;
    public String targetId;
    public String targetName;
    public String targetUrl;
    public String targetImageUrl;
    public String targetTitle;
    public String targetImageThumbnail;

    public long timeInProgram;

    public boolean isFullScreen;
    public boolean isSpoilers;
    public boolean isIcon;

    public TaggedImage taggedImage;

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(targetType);
      dest.writeString(url);
      dest.writeString(targetId);
      dest.writeString(targetName);
      dest.writeString(targetUrl);
      dest.writeString(targetImageUrl);
      dest.writeString(targetTitle);
      dest.writeString(targetImageThumbnail);

      // Booleans travel as ints 1 or 0 and are read back as != 0. timeInProgram sits between
      // isFullScreen and isSpoilers, and the reader follows the same order.
      dest.writeInt(isFullScreen ? 1 : 0);
      dest.writeLong(timeInProgram);
      dest.writeInt(isSpoilers ? 1 : 0);
      dest.writeInt(isIcon ? 1 : 0);

      // The tagged image is written as JSON, preceded by a presence flag
      if (taggedImage != null) {
        dest.writeInt(1);
        dest.writeString(Entity.GSON.toJson(taggedImage));
      } else {
        dest.writeInt(0);
      }
    }

    public static Parcelable.Creator<ScanResult.SceneItem> CREATOR = new Parcelable.Creator<ScanResult.SceneItem>() {
      public ScanResult.SceneItem createFromParcel(Parcel in) {
        return parseSceneItem(in);
      }

      public ScanResult.SceneItem[] newArray(int size) {
        return newSceneItemArray(size);
      }

      public ScanResult.SceneItem parseSceneItem(Parcel in) {
        ScanResult.SceneItem item = new ScanResult.SceneItem();
        item.targetType = in.readInt();
        item.url = in.readString();
        item.targetId = in.readString();
        item.targetName = in.readString();
        item.targetUrl = in.readString();
        item.targetImageUrl = in.readString();
        item.targetTitle = in.readString();
        item.targetImageThumbnail = in.readString();

        item.isFullScreen = in.readInt() != 0;
        item.timeInProgram = in.readLong();
        item.isSpoilers = in.readInt() != 0;
        item.isIcon = in.readInt() != 0;
        // The JSON string is read only when the flag is 1, matching the writer, which omits the
        // string when taggedImage is null.
        if (in.readInt() == 1) {
          item.taggedImage = Entity.GSON.fromJson(in.readString(), TaggedImage.class);
        }
        return item;
      }

      public ScanResult.SceneItem[] newSceneItemArray(int size) {
        return new ScanResult.SceneItem[size];
      }
    };
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Only these five fields cross the parcel; after unparceling, episode, the times, commentList,
    // currentSceneItem and sortedSceneItems keep their defaults.
    dest.writeString(programId);
    dest.writeString(programTitle);
    dest.writeString(programThumbnail);
    dest.writeInt(currentScene);
    dest.writeList(scenes);
  }

  public static Parcelable.Creator<ScanResult> CREATOR = new Parcelable.Creator<ScanResult>() {
    public ScanResult createFromParcel(Parcel in) {
      return parseResult(in);
    }

    public ScanResult[] newArray(int size) {
      return newResultArray(size);
    }

    public ScanResult parseResult(Parcel in) {
      ScanResult result = new ScanResult();
      result.programId = in.readString();
      result.programTitle = in.readString();
      result.programThumbnail = in.readString();
      result.currentScene = in.readInt();
      result.scenes = in.readArrayList(ScanResult.Scene.class.getClassLoader());
      return result;
    }

    public ScanResult[] newResultArray(int size) {
      return new ScanResult[size];
    }
  };

  /**
   * Builds 20 scenes, each with 1 to 4 items (nextInt(4) + 1). Each item's targetType is its index
   * in the scene, and all items share the same targetId and image URL. Scenes get no id or times,
   * and programId and programTitle are fixed.
   */
  public static ScanResult fakeResult() {
    ScanResult result = new ScanResult();
    result.scenes = new ArrayList<>();

    Random r = new Random();
    for (int i = 0; i < 20; i++) {
      Scene s = new Scene();
      s.items = new ArrayList<>();
      int n = r.nextInt(4) + 1;
      for (int j = 0; j < n; j++) {
        SceneItem si = new SceneItem();
        si.targetType = j;
        si.targetId = "1";
        si.targetImageUrl = "http://c.hiphotos.baidu.com/image/w%3D310/sign=b0190012d63f8794d3ff4e2fe21a0ead/f636afc379310a5591453d5eb54543a982261032.jpg";

        s.items.add(si);
      }
      result.scenes.add(s);
    }

    result.programId = "1";
    result.programTitle = "爸爸去哪儿";
    return result;
  }
}
