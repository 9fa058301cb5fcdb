/*
 * Plain data row for one reward, with getters and setters for its text, id, award strings, claim
 * state and kind. The class stores the numeric codes as given and does not check them.
 */
package com.cyvatix.sdk.inner.session;

/**
 * One red-bag reward row. type: 1 new-player, 2 pay rebate, 3 level; gainState: 0 pending, 1 claimed, 2 claimable, 3 expired.
 */
public class RewardItem {

    private String content;
    private int rewardId;
    private String award;
    private String payAward;
    private int gainState;
    private int type;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getRewardId() {
        return rewardId;
    }

    public void setRewardId(int rewardId) {
        this.rewardId = rewardId;
    }

    public String getAward() {
        return award;
    }

    public void setAward(String award) {
        this.award = award;
    }

    public String getPayAward() {
        return payAward;
    }

    public void setPayAward(String payAward) {
        this.payAward = payAward;
    }

    public int getGainState() {
        return gainState;
    }

    /**
     * Any int is accepted; the 0 to 3 meaning is kept only by the callers.
     */
    public void setGainState(int gainState) {
        this.gainState = gainState;
    }

    public int getType() {
        return type;
    }

    /**
     * Any int is accepted here as well, so the 1 to 3 range is up to the callers.
     */
    public void setType(int type) {
        this.type = type;
    }
}
