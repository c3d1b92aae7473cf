/*
 * Builds the layout description that a custom news-feed ad view receives as a JSONObject. A
 * Builder is created with the ad type, which decides which of its three image-id lists its setters
 * will fill. build copies the builder's values into a CustomNewsFeedJson. toJsonObject then writes
 * the image list matching the type, together with the type, the other view ids and the two flags.
 * An unknown type or any exception while filling the object yields null rather than a thrown
 * error.
 */
package com.xiaomi.ad.newsFeed;

import android.util.Log;

import com.xiaomi.ad.internal.common.util.AdLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomNewsFeedJson {
    private static final String KEY_LAYOUT_ID = "adLayout";
    private static final String KEY_BIG_IMAGE_ID = "adBigImageId";
    private static final String KEY_GROUP_IMAGE_ID = "adGroupImageId";
    private static final String KEY_SMALL_IMAGE_ID = "adSmallImageId";
    private static final String KEY_TYPE = "adType";
    private static final String KEY_IS_INSTALL_APP_ID = "adIsInstallAppId";
    private static final String TAG = "CustomNewsFeedJson";
    private static final String KEY_DISLIKE_ICON_ID = "adDislikeIconId";
    private static final String KEY_TITILE_ID = "adTitleId";
    private static final String KEY_SUMMARY_ID = "adSummaryId";
    private static final String KEY_APP_INSTALL_ID = "appInstallId";
    private static final String KEY_IS_ENABLE_DISLIKE_ID = "adIsEnableDislikeId";
    //自定义标示文字
    private static final String KEY_POPULARIZE_ID = "popularizeId";
    /**
     * Values of mAdType; any other value makes toJsonObject return null.
     */
    private static final int TYPE_BIG_PIC = 0;
    private static final int TYPE_SMALL_PIC = 1;
    private static final int TYPE_GROUP_PIC = 2;

    private int mAppInstallId;
    private int mPopularizeId;
    private int mAdType;
    private int mLayoutId;
    private int mDislikeIconId;
    private int mTitleId;
    private int mSummaryId;
    private boolean mIsEnableDislike = false;
    private boolean mIsInstallAd;
    /**
     * These are the same list instances the Builder holds, not copies, so setter calls on that
     * Builder after build also change this object.
     */
    private List<Integer> mGroupImageIds;
    private List<Integer> mSmallImageIds;
    private List<Integer> mBigImageIds;

    private CustomNewsFeedJson(Builder builder) {
        mAdType = builder.mAdType;
        mLayoutId = builder.mLayoutId;
        mTitleId = builder.mTitleId;
        mSummaryId = builder.mSummaryId;
        mGroupImageIds = builder.mGroupImageIds;
        mBigImageIds = builder.mBigImageIds;
        mSmallImageIds = builder.mSmallImageIds;
        mIsInstallAd = builder.mIsInstallAppAd;
        mAppInstallId = builder.mAppInstallId;
        mPopularizeId = builder.mPopularizeId;
    }

    public JSONObject toJsonObject() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            // Only the list for the current type is written; for example, a Builder(1) given
            // setSmallImageIds([3, 4]) yields adSmallImageId [3,4] and adType 1, with no big or
            // group image key.
            if (mAdType == TYPE_BIG_PIC) {
                JSONArray pic_ids = new JSONArray();
                for (int id : mBigImageIds) {
                    pic_ids.put(id);
                }
                json.put(KEY_BIG_IMAGE_ID, pic_ids);
            } else if (mAdType == TYPE_GROUP_PIC) {
                JSONArray pic_ids = new JSONArray();
                for (int id : mGroupImageIds) {
                    pic_ids.put(id);
                }
                json.put(KEY_GROUP_IMAGE_ID, pic_ids);

            } else if (mAdType == TYPE_SMALL_PIC) {
                Log.e(TAG, "2." + mSmallImageIds);
                JSONArray pic_ids = new JSONArray();
                for (int id : mSmallImageIds) {
                    pic_ids.put(id);
                }
                json.put(KEY_SMALL_IMAGE_ID, pic_ids);
            } else {
                AdLogger.debug(TAG, "unknown type");
                // Returns before any shared key is written, so callers get null rather than a
                // partial object.
                return null;
            }

            // These keys are written for every known type; id fields the Builder never set are
            // written as 0.
            json.put(KEY_TYPE, mAdType);
            json.put(KEY_DISLIKE_ICON_ID, mDislikeIconId);
            json.put(KEY_TITILE_ID, mTitleId);
            json.put(KEY_SUMMARY_ID, mSummaryId);
            json.put(KEY_LAYOUT_ID, mLayoutId);
            json.put(KEY_IS_INSTALL_APP_ID, mIsInstallAd);
            json.put(KEY_APP_INSTALL_ID, mAppInstallId);
            json.put(KEY_POPULARIZE_ID, mPopularizeId); //标示字样
            json.put(KEY_IS_ENABLE_DISLIKE_ID, mIsEnableDislike);

        } catch (Exception e) {
            // Any exception while filling the object is logged and turned into a null result.
            AdLogger.errorWithException(TAG, "toJsonObject e : ", e);
            return null;
        }

        return json;
    }

    /**
     * Collects the values for one CustomNewsFeedJson; each setter returns the builder so calls can
     * be chained.
     */
    public static class Builder {
        private int mAppInstallId;
        private int mPopularizeId;
        private boolean mIsInstallAppAd;
        private int mAdType;
        private int mDislikeIconId;
        private int mTitleId;
        private int mSummaryId;
        private int mLayoutId;
        private List<Integer> mGroupImageIds = new ArrayList<Integer>();
        private List<Integer> mBigImageIds = new ArrayList<Integer>();
        private List<Integer> mSmallImageIds = new ArrayList<Integer>();

        /**
         * The type is fixed here and checked by each image-list setter, so it must be chosen
         * before those lists are set.
         */
        public Builder(int type) {
            mAdType=type;
        }

        public Builder setIsInstallApp(boolean isInstallApp) {
            mIsInstallAppAd = isInstallApp;
            return this;
        }
        public Builder setInstallId(int id) {
            mAppInstallId = id;
            return this;
        }

        public Builder setLayoutId(int id) {
            mLayoutId = id;
            return this;
        }
        public Builder setTitleId(int id) {
            mTitleId = id;
            return this;
        }
        public Builder setSumaryId(int id) {
            mSummaryId = id;
            return this;
        }

        public Builder setPopularizeId(int id) {
            mPopularizeId = id;
            return this;
        }

        private Builder setDislikeIcon(int id) {
            mDislikeIconId = id;
            return this;

        }

        /**
         * With a type other than TYPE_GROUP_PIC the ids are ignored and only a debug line is
         * logged; otherwise the builder's list is replaced by a copy of the elements of ids, so
         * later changes to the caller's list have no effect.
         */
        public Builder setGroupImageIds(List<Integer> ids) {
            if (mAdType != TYPE_GROUP_PIC){
                AdLogger.debug(TAG, "adType is not correct, should be TYPE_GROUP_PIC!");

            }else {
                mGroupImageIds.clear();
                mGroupImageIds.addAll(ids);
            }

            return this;
        }

        /**
         * Same rule as setGroupImageIds, for TYPE_BIG_PIC.
         */
        public Builder setBigImageIds(List<Integer> ids) {
            if (mAdType != TYPE_BIG_PIC){
                AdLogger.debug(TAG, "adType is not correct, should be TYPE_BIG_PIC!");
            }else {
                mBigImageIds.clear();
                mBigImageIds.addAll(ids);
                Log.e(TAG, "1."+mBigImageIds);
            }

            return this;
        }

        /**
         * Same rule as setGroupImageIds, for TYPE_SMALL_PIC.
         */
        public Builder setSmallImageIds(List<Integer> ids) {
            if (mAdType != TYPE_SMALL_PIC){
                AdLogger.debug(TAG, "adType is not correct, should be TYPE_SMALL_PIC!");
            }else {
                mSmallImageIds.clear();
                mSmallImageIds.addAll(ids);
            }

            return this;
        }

        /**
         * Every call returns a new object, but all of them share this builder's three image lists.
         */
        public CustomNewsFeedJson build() {
            return new CustomNewsFeedJson(this);
        }
    }
}
