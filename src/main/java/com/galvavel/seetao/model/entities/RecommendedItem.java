/*
 * Models one recommended entry, with a display tag, image, title and target fields, and provides
 * two static builders that return hardcoded lists of these entries. Each builder makes a new
 * ArrayList on every call. It fills the list by creating instances one at a time and assigning
 * public fields directly, so any field left unassigned keeps its Java default (null, 0 or false).
 * fake() yields four entries covering the four tag values in a fixed order. fakeCells() yields
 * twenty-three, of which only the first three carry a tag other than TAG_NONE. No state is shared
 * between calls, so a caller that changes one returned list does not affect later results.
 */
package com.galvavel.seetao.model.entities;

import java.util.ArrayList;

public class RecommendedItem extends Entity {
    /**
     * The four tag constants run from 0 to 3; nothing in this class checks that tag holds one of
     * them, so any int assigned to tag is kept as is.
     */
    public static final int TAG_NONE = 0;
    public static final int TAG_LATEST = 1; // 最新
    public static final int TAG_HOT = 2; // 最热
    public static final int TAG_TIME_LIMIT = 3; // 限时

    /**
     * Defaults to 0, which equals TAG_NONE, so an entry whose tag is never assigned reads as
     * having no tag.
     */
    public int tag;

    /**
     * Neither builder assigns this, so every entry they return has a null topic.
     */
    public String topic;

    public String imageUrl;
    public String title;

    public String targetId;
    /**
     * Both builders write their web addresses into targetId and leave targetUrl null.
     */
    public String targetUrl;
    /**
     * Both builders set this to 4 on every entry they create, and no named constant for that value
     * appears in this class.
     */
    public int targetType;



    /**
     * Never set here, so every entry built by this class has false.
     */
    public boolean isFullScreen;

    /**
     * Returns a new four-element list whose tags, by index 0 to 3, are TAG_HOT, TAG_LATEST,
     * TAG_TIME_LIMIT and TAG_NONE, that is the values 2, 1, 3 and 0.
     */
    public static ArrayList<RecommendedItem> fake() {
        ArrayList<RecommendedItem> list = new ArrayList<>();

        RecommendedItem recommendedItem1 = new RecommendedItem();
        recommendedItem1.targetType = 4;
        recommendedItem1.targetId = "http://www.baidu.com";
        recommendedItem1.imageUrl = "http://h.hiphotos.baidu.com/image/pic/item/55e736d12f2eb93824838d95d7628535e4dd6fef.jpg";
        recommendedItem1.tag = TAG_HOT;
        recommendedItem1.title = "热门推荐";
        // list.add appends, so an entry's index is fixed by the order of these add calls.
        list.add(recommendedItem1);

        RecommendedItem recommendedItem2 = new RecommendedItem();
        recommendedItem2.targetType = 4;
        recommendedItem2.targetId = "http://www.taobao.com";
        recommendedItem2.imageUrl = "http://f.hiphotos.baidu.com/image/pic/item/9d82d158ccbf6c81350beae1be3eb13533fa40ff.jpg";
        recommendedItem2.tag = TAG_LATEST;
        recommendedItem2.title = "推荐网页";
        list.add(recommendedItem2);

        // The variable named recommendedItem4 is added third, before recommendedItem3, so its list
        // position follows the add order rather than the variable suffix.
        RecommendedItem recommendedItem4 = new RecommendedItem();
        recommendedItem4.targetType = 4;
        recommendedItem4.tag = TAG_TIME_LIMIT;
        recommendedItem4.title = "限时推荐";
        recommendedItem4.targetId = "http://www.sina.com";
        recommendedItem4.imageUrl = "http://e.hiphotos.baidu.com/image/w%3D400/sign=9540cf455b82b2b7a79f38c401adcb0a/f11f3a292df5e0fead21de405e6034a85edf72b1.jpg";
        list.add(recommendedItem4);

        // This last entry gets no title, so its title stays null, unlike the three entries before
        // it.
        RecommendedItem recommendedItem3 = new RecommendedItem();
        recommendedItem3.targetType = 4;
        recommendedItem3.tag = TAG_NONE;
        recommendedItem3.targetId = "http://weibo.com";
        recommendedItem3.imageUrl = "http://d.hiphotos.baidu.com/image/pic/item/55e736d12f2eb938d83c7157d7628535e4dd6fc5.jpg";
        list.add(recommendedItem3);

        return list;
    }

    /**
     * Returns a new 23-element list. Indices 0 to 2 match the first three entries of fake() in
     * tag, target and image, but only index 0 has a title.
     */
    public static ArrayList<RecommendedItem> fakeCells() {
        ArrayList<RecommendedItem> list = new ArrayList<>();

        RecommendedItem recommendedItem0 = new RecommendedItem();
        recommendedItem0.targetType = 4;
        recommendedItem0.targetId = "http://www.baidu.com";
        recommendedItem0.imageUrl = "http://h.hiphotos.baidu.com/image/pic/item/55e736d12f2eb93824838d95d7628535e4dd6fef.jpg";
        recommendedItem0.tag = TAG_HOT;
        recommendedItem0.title = "推荐1";
        list.add(recommendedItem0);

        // From here on no entry sets a title, so indices 1 to 22 all have a null title.
        RecommendedItem recommendedItem1 = new RecommendedItem();
        recommendedItem1.targetType = 4;
        recommendedItem1.targetId = "http://www.taobao.com";
        recommendedItem1.imageUrl = "http://f.hiphotos.baidu.com/image/pic/item/9d82d158ccbf6c81350beae1be3eb13533fa40ff.jpg";
        recommendedItem1.tag = TAG_LATEST;
        list.add(recommendedItem1);

        RecommendedItem recommendedItem2 = new RecommendedItem();
        recommendedItem2.targetType = 4;
        recommendedItem2.tag = TAG_TIME_LIMIT;
        recommendedItem2.targetId = "http://www.sina.com";
        recommendedItem2.imageUrl = "http://e.hiphotos.baidu.com/image/w%3D400/sign=9540cf455b82b2b7a79f38c401adcb0a/f11f3a292df5e0fead21de405e6034a85edf72b1.jpg";
        list.add(recommendedItem2);




        // Indices 3 to 22 are twenty separate objects with identical field values: TAG_NONE,
        // targetType 4, and the same target and image addresses as the last entry of fake().
        RecommendedItem recommendedItem3 = new RecommendedItem();
        recommendedItem3.targetType = 4;
        recommendedItem3.tag = TAG_NONE;
        recommendedItem3.targetId = "http://weibo.com";
        recommendedItem3.imageUrl = "http://d.hiphotos.baidu.com/image/pic/item/55e736d12f2eb938d83c7157d7628535e4dd6fc5.jpg";
        list.add(recommendedItem3);


        // Each repeated block creates its own instance, so changing one element later does not
        // affect the others even though their values match.
        RecommendedItem recommendedItem4 = new RecommendedItem();
        recommendedItem4.targetType = 4;
        recommendedItem4.tag = TAG_NONE;
        recommendedItem4.targetId = "http://weibo.com";
        recommendedItem4.imageUrl = "http://d.hiphotos.baidu.com/image/pic/item/55e736d12f2eb938d83c7157d7628535e4dd6fc5.jpg";
        list.add(recommendedItem4);

        RecommendedItem recommendedItem5 = new RecommendedItem();
        recommendedItem5.targetType = 4;
        recommendedItem5.tag = TAG_NONE;
        recommendedItem5.targetId = "http://weibo.com";
        recommendedItem5.imageUrl = "http://d.hiphotos.baidu.com/image/pic/item/55e736d12f2eb938d83c7157d7628535e4dd6fc5.jpg";
        list.add(recommendedItem5);

        RecommendedItem recommendedItem6 = new RecommendedItem();
        recommendedItem6.targetType = 4;
        recommendedItem6.tag = TAG_NONE;
        recommendedItem6.targetId = "http://weibo.com";
        recommendedItem6.imageUrl = "http://d.hiphotos.baidu.com/image/pic/item/55e736d12f2eb938d83c7157d7628535e4dd6fc5.jpg";
        list.add(recommendedItem6);

        RecommendedItem recommendedItem7 = new RecommendedItem();
        recommendedItem7.targetType = 4;
        recommendedItem7.tag = TAG_NONE;
        recommendedItem7.targetId = "http://weibo.com";
        recommendedItem7.imageUrl = "http://d.hiphotos.baidu.com/image/pic/item/55e736d12f2eb938d83c7157d7628535e4dd6fc5.jpg";
        list.add(recommendedItem7);

        RecommendedItem recommendedItem8 = new RecommendedItem();
        recommendedItem8.targetType = 4;
        recommendedItem8.tag = TAG_NONE;
        recommendedItem8.targetId = "http://weibo.com";
        recommendedItem8.imageUrl = "http://d.hiphotos.baidu.com/image/pic/item/55e736d12f2eb938d83c7157d7628535e4dd6fc5.jpg";
        list.add(recommendedItem8);

        RecommendedItem recommendedItem9 = new RecommendedItem();
        recommendedItem9.targetType = 4;
        recommendedItem9.tag = TAG_NONE;
        recommendedItem9.targetId = "http://weibo.com";
        recommendedItem9.imageUrl = "http://d.hiphotos.baidu.com/image/pic/item/55e736d12f2eb938d83c7157d7628535e4dd6fc5.jpg";
        list.add(recommendedItem9);

        RecommendedItem recommendedItem10 = new RecommendedItem();
        recommendedItem10.targetType = 4;
        recommendedItem10.tag = TAG_NONE;
        recommendedItem10.targetId = "http://weibo.com";
        recommendedItem10.imageUrl = "http://d.hiphotos.baidu.com/image/pic/item/55e736d12f2eb938d83c7157d7628535e4dd6fc5.jpg";
        list.add(recommendedItem10);


        // Each block repeats the same assignments followed by list.add. Nothing here loops, so the
        // list length equals the number of blocks.
        RecommendedItem recommendedItem11 = new RecommendedItem();
        recommendedItem11.targetType = 4;
        recommendedItem11.tag = TAG_NONE;
        recommendedItem11.targetId = "http://weibo.com";
        recommendedItem11.imageUrl = "http://d.hiphotos.baidu.com/image/pic/item/55e736d12f2eb938d83c7157d7628535e4dd6fc5.jpg";
        list.add(recommendedItem11);


        RecommendedItem recommendedItem12 = new RecommendedItem();
        recommendedItem12.targetType = 4;
        recommendedItem12.tag = TAG_NONE;
        recommendedItem12.targetId = "http://weibo.com";
        recommendedItem12.imageUrl = "http://d.hiphotos.baidu.com/image/pic/item/55e736d12f2eb938d83c7157d7628535e4dd6fc5.jpg";
        list.add(recommendedItem12);


        RecommendedItem recommendedItem13 = new RecommendedItem();
        recommendedItem13.targetType = 4;
        recommendedItem13.tag = TAG_NONE;
        recommendedItem13.targetId = "http://weibo.com";
        recommendedItem13.imageUrl = "http://d.hiphotos.baidu.com/image/pic/item/55e736d12f2eb938d83c7157d7628535e4dd6fc5.jpg";
        list.add(recommendedItem13);


        RecommendedItem recommendedItem14 = new RecommendedItem();
        recommendedItem14.targetType = 4;
        recommendedItem14.tag = TAG_NONE;
        recommendedItem14.targetId = "http://weibo.com";
        recommendedItem14.imageUrl = "http://d.hiphotos.baidu.com/image/pic/item/55e736d12f2eb938d83c7157d7628535e4dd6fc5.jpg";
        list.add(recommendedItem14);


        RecommendedItem recommendedItem15 = new RecommendedItem();
        recommendedItem15.targetType = 4;
        recommendedItem15.tag = TAG_NONE;
        recommendedItem15.targetId = "http://weibo.com";
        recommendedItem15.imageUrl = "http://d.hiphotos.baidu.com/image/pic/item/55e736d12f2eb938d83c7157d7628535e4dd6fc5.jpg";
        list.add(recommendedItem15);


        RecommendedItem recommendedItem16 = new RecommendedItem();
        recommendedItem16.targetType = 4;
        recommendedItem16.tag = TAG_NONE;
        recommendedItem16.targetId = "http://weibo.com";
        recommendedItem16.imageUrl = "http://d.hiphotos.baidu.com/image/pic/item/55e736d12f2eb938d83c7157d7628535e4dd6fc5.jpg";
        list.add(recommendedItem16);


        RecommendedItem recommendedItem17 = new RecommendedItem();
        recommendedItem17.targetType = 4;
        recommendedItem17.tag = TAG_NONE;
        recommendedItem17.targetId = "http://weibo.com";
        recommendedItem17.imageUrl = "http://d.hiphotos.baidu.com/image/pic/item/55e736d12f2eb938d83c7157d7628535e4dd6fc5.jpg";
        list.add(recommendedItem17);


        RecommendedItem recommendedItem18 = new RecommendedItem();
        recommendedItem18.targetType = 4;
        recommendedItem18.tag = TAG_NONE;
        recommendedItem18.targetId = "http://weibo.com";
        recommendedItem18.imageUrl = "http://d.hiphotos.baidu.com/image/pic/item/55e736d12f2eb938d83c7157d7628535e4dd6fc5.jpg";
        list.add(recommendedItem18);


        RecommendedItem recommendedItem19 = new RecommendedItem();
        recommendedItem19.targetType = 4;
        recommendedItem19.tag = TAG_NONE;
        recommendedItem19.targetId = "http://weibo.com";
        recommendedItem19.imageUrl = "http://d.hiphotos.baidu.com/image/pic/item/55e736d12f2eb938d83c7157d7628535e4dd6fc5.jpg";
        list.add(recommendedItem19);


        RecommendedItem recommendedItem20 = new RecommendedItem();
        recommendedItem20.targetType = 4;
        recommendedItem20.tag = TAG_NONE;
        recommendedItem20.targetId = "http://weibo.com";
        recommendedItem20.imageUrl = "http://d.hiphotos.baidu.com/image/pic/item/55e736d12f2eb938d83c7157d7628535e4dd6fc5.jpg";
        list.add(recommendedItem20);


        RecommendedItem recommendedItem21 = new RecommendedItem();
        recommendedItem21.targetType = 4;
        recommendedItem21.tag = TAG_NONE;
        recommendedItem21.targetId = "http://weibo.com";
        recommendedItem21.imageUrl = "http://d.hiphotos.baidu.com/image/pic/item/55e736d12f2eb938d83c7157d7628535e4dd6fc5.jpg";
        list.add(recommendedItem21);


        RecommendedItem recommendedItem22 = new RecommendedItem();
        recommendedItem22.targetType = 4;
        recommendedItem22.tag = TAG_NONE;
        recommendedItem22.targetId = "http://weibo.com";
        recommendedItem22.imageUrl = "http://d.hiphotos.baidu.com/image/pic/item/55e736d12f2eb938d83c7157d7628535e4dd6fc5.jpg";
        list.add(recommendedItem22);



        // The list ends with 23 elements at indices 0 to 22; in this method the variable suffix
        // equals the list index throughout, unlike in fake().
        return list;
    }
}
