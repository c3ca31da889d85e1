/*
 * Builds vote requests on the inherited loader: each method gets an address from urlBuilder and
 * passes it to load with a listener and the class of the expected result. submitOptions records
 * the vote id in a static set shared by every VoteLoader until the request ends, so isVotePending
 * on any instance reports an in-flight submission. queryVoteStatus turns the VoteStatus result
 * into a plain Boolean for its caller.
 */
package com.galvavel.seetao.model.loaders;

import com.galvavel.seetao.model.entities.Review;
import com.galvavel.seetao.model.entities.Vote;
import com.galvavel.seetao.model.entities.Vote.Option;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

public class VoteLoader extends Loader {

  /**
   * Static, so ids added by one instance are visible to all. An id stays here from submitOptions
   * until its result or error arrives.
   */
  static HashSet<String> pendingVoteIds = new HashSet<String>(1);

  public static final int CODE_VOTE_ENDED = 60001;
  public static final int CODE_DUPLICATE_VOTE = 60002;
  public static final int CODE_VOTE_NOT_STARTED = 60003;

  public boolean isVotePending(String id) {
    return pendingVoteIds.contains(id);
  }

  public void submitOptions(final String id, ArrayList<String> options, Listener<Status> listener) {
    // Added before the request is issued, so isVotePending is true for the whole time the call is
    // outstanding.
    pendingVoteIds.add(id);
    String url = urlBuilder.getVoteOptionAddUrl(id, options);
    WrapperListener<Status> wrapperListener = new WrapperListener<Status>(listener) {
      @Override
      public void onResult(Status result) {
        // Both callbacks remove the id before delegating, so a listener that checks isVotePending
        // already sees the vote as no longer pending.
        pendingVoteIds.remove(id);
        super.onResult(result);
      }

      @Override
      public void onError(int error) {
        pendingVoteIds.remove(id);
        super.onError(error);
      }
    };
    load(url, wrapperListener, Status.class);
  }

  public void loadVoteDetail(String id, Listener<Vote> listener) {
    String url = urlBuilder.getVoteDetailUrl(id);
    load(url, listener, Vote.class);
  }

  public void queryVoteStatus(String id, final Listener<Boolean> listener) {
    String url = urlBuilder.getVoteQueryUrl(id);
    load(url, new Listener<VoteLoader.VoteStatus>() {
      @Override
      public void onResult(VoteStatus result) {
        // Only the voted flag is passed on; the rest of the response is dropped.
        listener.onResult(result.voted);
      }

      @Override
      public void onError(int error) {
        listener.onError(error);
      }
    }, VoteStatus.class);
  }

  private Vote buildMockVote(String id) {
    Vote vote = new Vote();
    vote.id = id;
    vote.title = "投票投票投票";
    vote.content = "投票投票投票投票投票投票内容内容";
    vote.imageUrl = "http://h.hiphotos.baidu.com/image/pic/item/a044ad345982b2b76f68a1c632adcbef76099b39.jpg";
    long time = System.currentTimeMillis();
    // Times are stored in seconds. The millisecond clock is moved 10 hours (36,000,000 ms) back
    // for the start and 14 hours forward for the end, then divided by 1000, giving a 24-hour
    // window around now.
    vote.startTime = (time- 10 * 3600 * 1000) / 1000;
    vote.endTime = (time + 14 * 3600 * 1000) / 1000;
    vote.status = 2;
    vote.options = new ArrayList<Option>();
    Random random = new Random();
    for (int i = 0; i < 20; i++) {
      Option option = new Option();
      option.id = Integer.toString(i);
      option.imageUrl = "http://h.hiphotos.baidu.com/image/w%3D310/sign=c401a774f11fbe091c5ec5155b610c30/a044ad345982b2b76f68a1c632adcbef76099b39.jpg";
      option.title = "投票投票投票投票:" + i;
      option.isChecked = false;
      // nextInt(100) yields 0 to 99, so each count lies between 50 and 149.
      option.voteCount = random.nextInt(100) + 50;
      vote.options.add(option);
    }
    vote.mostOptionCount = 1;
    vote.displayType = 1;
    vote.totalVotePersons = 200;
    vote.hotReviews = new ArrayList<>();
    for (int i = 0; i < 2; i++) {
      Review review = new Review();
      review.id = Integer.toString(i);
      review.content = "评论评论评论";
      review.downCount = 10;
      review.upCount = 11;
      review.time = System.currentTimeMillis() / 1000;
      review.userNickName = "昵称";
      review.userAvatarUrl = "http://avatar.example/180/1";
      vote.hotReviews.add(review);
    }

    return vote;
  }

  @SuppressWarnings("unused")
  static class VoteStatus {
    public boolean voted;
  }
}
