/*
 * Stand-in (part of the replacement backend, see StubServer): reads the data files of stubs/data
 * (programs.json, home.json, activities.json, reviews.json, scan.json, search.json), expands their
 * {"repeat":N,"from":K,"each":{...}} rows, and answers what the TV schedule says at a given time.
 */
package com.galvavel.seetao.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AppData {

  /** Seconds since the epoch when the data was loaded; offsets in the files count from here. */
  final long base;

  final Map<String, JsonObject> channels = new LinkedHashMap<String, JsonObject>();
  final Map<String, JsonObject> programs = new LinkedHashMap<String, JsonObject>();
  final Map<String, JsonObject> stills = new LinkedHashMap<String, JsonObject>();
  final Map<String, JsonObject> items = new LinkedHashMap<String, JsonObject>();
  final Map<String, JsonObject> votes = new LinkedHashMap<String, JsonObject>();
  final List<JsonObject> activities = new ArrayList<JsonObject>();
  final List<JsonObject> banners = new ArrayList<JsonObject>();
  final List<JsonObject> materials = new ArrayList<JsonObject>();
  final long materialUpdateTime;
  final List<JsonObject> users = new ArrayList<JsonObject>();
  final List<JsonObject> topics = new ArrayList<JsonObject>();
  final List<JsonObject> reviews = new ArrayList<JsonObject>();
  /** scene id (= sound id) → scene; each scene carries "programId". */
  final Map<String, JsonObject> scenes = new LinkedHashMap<String, JsonObject>();
  /** program id → its scenes in order. */
  final Map<String, List<JsonObject>> scenesByProgram = new LinkedHashMap<String, List<JsonObject>>();
  final List<String> hotWords = new ArrayList<String>();

  AppData(File dir, long base) throws IOException {
    this.base = base;
    JsonObject p = read(dir, "programs.json");
    index(p.getAsJsonArray("channels"), channels);
    index(p.getAsJsonArray("programs"), programs);
    index(p.getAsJsonArray("stills"), stills);
    index(p.getAsJsonArray("items"), items);

    JsonObject h = read(dir, "home.json");
    addAll(h.getAsJsonArray("banner"), banners);
    addAll(h.getAsJsonArray("materials"), materials);
    materialUpdateTime = base - h.get("materialUpdateMinutesAgo").getAsLong() * 60;

    JsonObject a = read(dir, "activities.json");
    index(a.getAsJsonArray("votes"), votes);
    addAll(a.getAsJsonArray("activities"), activities);

    JsonObject r = read(dir, "reviews.json");
    addAll(r.getAsJsonArray("users"), users);
    addAll(r.getAsJsonArray("topics"), topics);
    addAll(r.getAsJsonArray("reviews"), reviews);

    for (JsonElement e : read(dir, "scan.json").getAsJsonArray("programs")) {
      JsonObject sp = e.getAsJsonObject();
      String programId = sp.get("programId").getAsString();
      List<JsonObject> list = new ArrayList<JsonObject>();
      for (JsonElement s : sp.getAsJsonArray("scenes")) {
        JsonObject scene = s.getAsJsonObject();
        scene.addProperty("programId", programId);
        scenes.put(scene.get("id").getAsString(), scene);
        list.add(scene);
      }
      scenesByProgram.put(programId, list);
    }

    for (JsonElement e : read(dir, "search.json").getAsJsonArray("hotWords")) {
      hotWords.add(e.getAsString());
    }
  }

  private static JsonObject read(File dir, String name) throws IOException {
    String text = new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    return new JsonParser().parse(text).getAsJsonObject();
  }

  private static void index(JsonArray array, Map<String, JsonObject> into) {
    for (JsonObject o : expand(array)) into.put(o.get("id").getAsString(), o);
  }

  private static void addAll(JsonArray array, List<JsonObject> into) {
    into.addAll(expand(array));
  }

  // ---------------------------------------------------------------------------------------------
  // {"repeat":N,"from":K,"each":T} rows: N copies of T with n = K, K+1, …

  private static final Pattern NUMBER_FORM = Pattern.compile("\\{(-?)n(?:\\*(\\d+))?\\}");
  private static final Pattern PICK_FORM = Pattern.compile("\\{([^{}\"]*\\|[^{}\"]*)\\}");

  static List<JsonObject> expand(JsonArray array) {
    List<JsonObject> out = new ArrayList<JsonObject>();
    for (JsonElement e : array) {
      JsonObject o = e.getAsJsonObject();
      if (!o.has("repeat")) {
        out.add(o);
        continue;
      }
      int from = o.has("from") ? o.get("from").getAsInt() : 1;
      for (int n = from; n < from + o.get("repeat").getAsInt(); n++) {
        out.add(fill(o.get("each"), n).getAsJsonObject());
      }
    }
    return out;
  }

  private static JsonElement fill(JsonElement t, int n) {
    if (t.isJsonObject()) {
      JsonObject o = new JsonObject();
      for (Map.Entry<String, JsonElement> e : t.getAsJsonObject().entrySet()) {
        o.add(e.getKey(), fill(e.getValue(), n));
      }
      return o;
    }
    if (t.isJsonArray()) {
      JsonArray a = new JsonArray();
      for (JsonElement e : t.getAsJsonArray()) a.add(fill(e, n));
      return a;
    }
    if (!t.isJsonPrimitive() || !t.getAsJsonPrimitive().isString()) return t;
    String s = t.getAsString();
    boolean whole = s.startsWith("{") && s.endsWith("}") && s.indexOf('{', 1) < 0;
    Matcher m = NUMBER_FORM.matcher(s);
    StringBuffer sb = new StringBuffer();
    while (m.find()) {
      long v = (long) n * (m.group(2) == null ? 1 : Long.parseLong(m.group(2)));
      m.appendReplacement(sb, Long.toString(m.group(1).isEmpty() ? v : -v));
    }
    m.appendTail(sb);
    m = PICK_FORM.matcher(sb.toString());
    sb = new StringBuffer();
    while (m.find()) {
      String[] choices = m.group(1).split("\\|", -1);
      m.appendReplacement(sb, Matcher.quoteReplacement(choices[(n - 1) % choices.length]));
    }
    m.appendTail(sb);
    String v = sb.toString();
    if (whole && v.matches("-?\\d+")) return new JsonPrimitive(Long.parseLong(v));
    return new JsonPrimitive(v);
  }

  // ---------------------------------------------------------------------------------------------
  // The schedule: each channel plays its rotation over and over, counted from today's midnight.

  /** One showing: a program on a channel from start to end (seconds since the epoch). */
  static final class Slot {
    final JsonObject channel;
    final String programId;
    final long start;
    final long end;

    Slot(JsonObject channel, String programId, long start, long end) {
      this.channel = channel;
      this.programId = programId;
      this.start = start;
      this.end = end;
    }
  }

  private static long midnight() {
    Calendar c = Calendar.getInstance();
    c.set(Calendar.HOUR_OF_DAY, 0);
    c.set(Calendar.MINUTE, 0);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
    return c.getTimeInMillis() / 1000;
  }

  /** The showing on the channel at the given time. */
  Slot slotAt(JsonObject channel, long time) {
    JsonArray rotation = channel.getAsJsonArray("rotation");
    long cycle = 0;
    for (JsonElement e : rotation) cycle += e.getAsJsonObject().get("minutes").getAsLong() * 60;
    long offset = Math.floorMod(time - midnight(), cycle);
    long start = time - offset;
    for (JsonElement e : rotation) {
      long length = e.getAsJsonObject().get("minutes").getAsLong() * 60;
      if (offset < length) {
        return new Slot(channel, e.getAsJsonObject().get("program").getAsString(), start, start + length);
      }
      offset -= length;
      start += length;
    }
    throw new IllegalStateException("empty rotation");
  }

  /** The program's showing on the channel that runs at the time, else its next one (null if none). */
  Slot showingOf(JsonObject channel, String programId, long time) {
    Slot s = slotAt(channel, time);
    for (int i = 0; i <= channel.getAsJsonArray("rotation").size(); i++) {
      if (s.programId.equals(programId)) return s;
      s = slotAt(channel, s.end);
    }
    return null;
  }

  /** The program's last showing that started at or before the time (null if not in any rotation). */
  Slot lastShowingOf(String programId, long time) {
    Slot best = null;
    for (JsonObject channel : channels.values()) {
      Slot s = slotAt(channel, time);
      for (int i = 0; i <= channel.getAsJsonArray("rotation").size(); i++) {
        if (s.programId.equals(programId)) {
          if (best == null || s.start > best.start) best = s;
          break;
        }
        s = slotAt(channel, s.start - 1);
      }
    }
    return best;
  }

  boolean inRotation(String programId) {
    for (JsonObject channel : channels.values()) {
      for (JsonElement e : channel.getAsJsonArray("rotation")) {
        if (e.getAsJsonObject().get("program").getAsString().equals(programId)) return true;
      }
    }
    return false;
  }
}
