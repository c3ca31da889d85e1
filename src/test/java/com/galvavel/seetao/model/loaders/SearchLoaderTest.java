package com.galvavel.seetao.model.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galvavel.seetao.AppTestBase;
import com.galvavel.seetao.model.store.ObjectStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class SearchLoaderTest extends AppTestBase {

  @Test
  public void hotWordsAreStoredAndReadBackAfterARestart() {
    SearchLoader.hotWordsCache = null; // a fresh process
    // the search page asks before anything was ever stored
    assertNull(SearchLoader.getHotWords());

    SearchLoader.refreshHotWords();
    waitUntil(() -> SearchLoader.getHotWords() != null);

    // restart: the in-memory copy is gone and the store starts again from its files
    SearchLoader.hotWordsCache = null;
    ObjectStore.init(RuntimeEnvironment.getApplication());
    assertEquals(Arrays.asList("coat", "Lin Qiao", "Spring Garden", "apron", "boots", "City Kitchen",
        "scarf", "jacket"), SearchLoader.getHotWords());
    assertEquals(1, requestCount("hot_words.php"));
  }
}
