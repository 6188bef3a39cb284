/*
 * Turns clicks on one View into an RxJava stream that holds back rapid repeat clicks. The Builder
 * fixes a maximum gap and a minimum streak count, and defend() creates the defender for a non-null
 * view. start() wraps the view's click listener in an Observable and numbers each click by its
 * position in a streak of clicks no more than the gap apart. It shows a toast at streak lengths
 * 10, 20 and 30, and emits the view only for clicks whose number is below the threshold.
 * Unsubscribing removes the click listener again.
 */
package com.alritra.gamesdk.util;

import android.view.View;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Timestamped;

/**
 * 点击防抖：检测连续快速点击，只放行间隔足够的点击
 */
public class AlriTraComboDefender {
    /**
     * A click at most this many milliseconds after the previous click continues the current streak
     * instead of starting a new one.
     */
    private static final long DEFAULT_MAX_INTERVAL_MILLIS = 300;
    /**
     * Counts at or above this value are filtered out, so by default only the first click of each
     * streak passes.
     */
    private static final int DEFAULT_MIN_COMBO_TIMES_CARED = 2;
    /**
     * The view whose click listener a subscription takes over and which the stream emits.
     */
    private View mTarget;
    private long mMaxIntervalMillis;
    private int mMinComboTimesCared;

    /**
     * Private, so instances come only from Builder.defend, which has already rejected a null view.
     */
    private AlriTraComboDefender(View view, long mMaxIntervalMillis, int mMinComboTimesCared) {
        this.mTarget = view;
        this.mMaxIntervalMillis = mMaxIntervalMillis;
        this.mMinComboTimesCared = mMinComboTimesCared;
    }

    /**
     * Each subscription to the returned Observable installs a fresh click listener on the target,
     * replacing the listener of any earlier subscription.
     */
    public Observable<View> start() {
        return detect(Observable.create(new ViewClickOnSubscribe(mTarget)),
                mMaxIntervalMillis, mMinComboTimesCared);
    }

    private Observable<View> detect(Observable<View> click, final long maxIntervalMillis, final int minComboTimesCared) {

        return click
                .map(new Func1<View, Integer>() {
                    // 将流的每一个事件(View)映射成一个Integer 1
                    @Override
                    public Integer call(View v) {
                        // Every click counts as one; scan below turns these ones into a running
                        // streak length.
                        return 1;
                    }
                })
                .timestamp() // 返回 Timestamped<Integer> 对象，里面记录了具体事件发生的时间
                .scan(new Func2<Timestamped<Integer>, Timestamped<Integer>, Timestamped<Integer>>() {
                    @Override
                    public Timestamped<Integer> call(Timestamped<Integer> ret,
                                                     Timestamped<Integer> diff) {
                        // The accumulator carries the timestamp of the latest click, so the gap is
                        // measured from the previous click, not from the start of the streak; with
                        // 300 ms, clicks at 0, 200, 450 and 800 ms give counts 1, 2, 3 and 1.
                        if (diff.getTimestampMillis() - ret.getTimestampMillis() <= maxIntervalMillis) {
                            //将Integer 累加，并拼成需要的 Timestamped<Integer>
                            SDKLog.i("连点时间间隔:" + (diff.getTimestampMillis() - ret.getTimestampMillis()) + "ms\t小于" + maxIntervalMillis + "ms");
                            return new Timestamped<Integer>(diff.getTimestampMillis(), ret.getValue() + 1);
                        } else {
                            SDKLog.i("一次合法点击");
                            return new Timestamped<Integer>(diff.getTimestampMillis(), 1);
                        }
                    }
                })
                .map(new Func1<Timestamped<Integer>, Integer>() {
                    @Override
                    public Integer call(Timestamped<Integer> ret) {
                        return ret.getValue();
                    }
                })
                .filter(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer i) {

                        String isFilter = i < minComboTimesCared ? "小于2次" : "大于2次";
                        SDKLog.i("连击  " + i + "  次\t\t是否过滤:" + isFilter);
                        // These toasts fire as a side effect when a streak reaches exactly 10, 20
                        // or 30 clicks, even though those counts are dropped right after.
                        switch (i) {
                            case 10: {
                                SDKToast.Toast(ThirdSDKManager.getString("ty_sdk_debounce_3"));
                                break;
                            }
                            case 20: {
                                SDKToast.Toast(ThirdSDKManager.getString("ty_sdk_debounce_2"));
                                break;
                            }
                            case 30: {
                                SDKToast.Toast(ThirdSDKManager.getString("ty_sdk_debounce_1"));
                                break;
                            }
                        }
                        // Only counts below the threshold pass; in the trace above, with the
                        // default of 2, only the clicks at 0 ms and 800 ms go on.
                        return i < minComboTimesCared;
                    }
                })
                .map(new Func1<Integer, View>() {
                    @Override
                    public View call(Integer i) {
                        // Each surviving count is replaced by the target view; a count of 2 or
                        // more would map to null.
                        if (i < 2) {
                            return mTarget;
                        }
                        return null;
                    }
                });
    }


    /**
     * Adapts the view's click listener to an OnSubscribe, handing each clicked View to the
     * subscriber.
     */
    final class ViewClickOnSubscribe implements Observable.OnSubscribe<View> {
        final View view;

        ViewClickOnSubscribe(View view) {
            this.view = view;
        }

        @Override
        public void call(final Subscriber<? super View> subscriber) {

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks that arrive after unsubscription are not forwarded.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(v);
                    }
                }
            };
            view.setOnClickListener(listener);
            // MainThreadSubscription runs onUnsubscribe on the main thread, where clearing the
            // view's listener is allowed.
            subscriber.add(new MainThreadSubscription() {
                @Override
                protected void onUnsubscribe() {
                    view.setOnClickListener(null);
                }
            });
        }
    }

    public static final class Builder {
        private long mMaxIntervalMillis;
        private int mMinComboTimesCared;

        public Builder() {
            this(DEFAULT_MAX_INTERVAL_MILLIS, DEFAULT_MIN_COMBO_TIMES_CARED);
        }

        private Builder(long maxIntervalMillis, int minComboTimesCared) {
            mMaxIntervalMillis = maxIntervalMillis;
            mMinComboTimesCared = minComboTimesCared;
        }

        public Builder maxIntervalMillis(long maxIntervalMillis) {
            mMaxIntervalMillis = maxIntervalMillis;
            return this;
        }

        /**
         * Private, so code outside this class keeps the default threshold of 2.
         */
        private Builder minComboTimesCared(int minComboTimesCared) {
            mMinComboTimesCared = minComboTimesCared;
            return this;
        }

        /**
         * A null target is rejected here rather than failing later when the listener is installed.
         */
        public AlriTraComboDefender defend(View target) {
            if (target == null) {
                throw new NullPointerException("AlriTraComboDefender target == null");
            }
            return new AlriTraComboDefender(target, mMaxIntervalMillis, mMinComboTimesCared);
        }
    }


}
