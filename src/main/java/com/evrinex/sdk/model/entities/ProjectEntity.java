/*
 * Models a project, a storage entity of project type at the root, whose fields come from JSON
 * through Jackson and from database columns through DbBinder. The community type, member status
 * and member type are kept as raw integer codes that match both the JSON keys and the column
 * names. Typed getters turn those codes into enum constants on first use and cache the result. The
 * three nested enums map their integer codes to constants, and each answers null for a code it
 * does not define.
 */
package com.evrinex.sdk.model.entities;

import android.net.Uri;

import com.evrinex.helpers.model.db.DbBinder;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * When the JSON carries no recognizable type name, Jackson falls back to building a ProjectEntity.
 */
@JsonTypeInfo(
        defaultImpl = com.evrinex.sdk.model.entities.ProjectEntity.class,
        use = JsonTypeInfo.Id.NAME)
public class ProjectEntity extends StorageEntity {

    /**
     * Values of member_status
     */
    public static enum MemberStatus {
        Successful(0),
        MemberInvited(1),
        ModeratorInvited(2),
        PendingModeratorApproval(3),
        NotAMember(4);

        private final int code;

        private MemberStatus(int code) {
            this.code = code;
        }

        public final int getCode() {
            return code;
        }

        /**
         * Linear scan over the constants; an undefined code such as 9 yields null.
         */
        public static MemberStatus createFromCode(int code) {
            for (MemberStatus status : MemberStatus.values()) {
                if (status.code == code) {
                    return status;
                }
            }

            return null;
        }
    }

    public static enum CommunityType {
        Open(0),
        Closed(1),
        Secret(2);

        private final int code;

        private CommunityType(int code) {
            this.code = code;
        }

        public final int getCode() {
            return code;
        }

        /**
         * Same lookup as MemberStatus: codes 0 to 2 map to Open, Closed and Secret, and any other
         * code yields null.
         */
        public static CommunityType createFromCode(int code) {
            for (CommunityType type : CommunityType.values()) {
                if (type.code == code) {
                    return type;
                }
            }

            return null;
        }
    }

    public static enum MemberType {
        Moderator(0),
        Member(1),
        NotAMember(2);

        private final int code;

        private MemberType(int code) {
            this.code = code;
        }

        public final int getCode() {
            return code;
        }

        /**
         * Codes 0 to 2 map to Moderator, Member and NotAMember; any other code yields null.
         */
        public static MemberType createFromCode(int code) {
            for (MemberType type : MemberType.values()) {
                if (type.code == code) {
                    return type;
                }
            }

            return null;
        }
    }

    private static final long serialVersionUID = 3976400804944758051L;

    public static final String TABLE_NAME = "ProjectEntity";
    public static final Uri CONTENT_URI = formUri(TABLE_NAME, AUTHORITY);

    public static final String TAG = ProjectEntity.class.getSimpleName();

    public static class COLUMNS extends BaseCommonEntity.COLUMNS {

        public static final String COMMUNITY_TYPE = "community_type";
        public static final String DESCRIPTION = "description";
        public static final String IS_PINNED = "is_pinned";
        public static final String MEMBERS_COUNT = "members_count";
        public static final String MEMBER_STATUS = "member_status";
        public static final String MEMBER_TYPE = "member_type";
    }

    /**
     * Boxed Integer, so an absent value stays null and the matching getter then returns null.
     */
    @DbBinder(dbName = COLUMNS.COMMUNITY_TYPE)
    @JsonProperty("community_type")
    public Integer communityTypeRaw;
    @DbBinder(dbName = COLUMNS.DESCRIPTION)
    @JsonProperty("description")
    public String description;
    /**
     * A primitive, so it reads as false when the value is absent.
     */
    @DbBinder(dbName = COLUMNS.IS_PINNED)
    @JsonProperty("is_pinned")
    public boolean isPinned;
    @DbBinder(dbName = COLUMNS.MEMBERS_COUNT)
    @JsonProperty("members_count")
    public Integer membersCount;
    @DbBinder(dbName = COLUMNS.MEMBER_STATUS)
    @JsonProperty("member_status")
    public Integer memberStatusRaw;
    @DbBinder(dbName = COLUMNS.MEMBER_TYPE)
    @JsonProperty("member_type")
    public Integer memberTypeRaw;
    /**
     * Filled lazily by the getters. Once filled, later changes to the raw fields are not
     * reflected.
     */
    private CommunityType mCommunityType;
    private MemberStatus mMemberStatus;
    private MemberType mMemberType;

    /**
     * Every instance starts as a project at the root storage id, and the enum caches start empty.
     */
    public ProjectEntity() {
        mCommunityType = null;
        mMemberType = null;
        mMemberStatus = null;
        type = STORAGE_TYPE_PROJECT;
        parent = StorageEntity.ROOT_STORAGE_ID_STRING;
    }

    /**
     * A null or undefined raw code leaves the cache null, so the lookup is simply retried on the
     * next call.
     */
    public CommunityType getCommunityType() {
        if (mCommunityType == null && communityTypeRaw != null) {
            mCommunityType = CommunityType.createFromCode(communityTypeRaw.intValue());
        }

        return mCommunityType;
    }

    /**
     * Maps memberStatusRaw the same way; a raw value of 3 yields PendingModeratorApproval.
     */
    public MemberStatus getMemberStatus() {
        if (mMemberStatus == null && memberStatusRaw != null) {
            mMemberStatus = MemberStatus.createFromCode(memberStatusRaw.intValue());
        }

        return mMemberStatus;
    }

    /**
     * Maps memberTypeRaw the same way; a raw value of 0 yields Moderator.
     */
    public MemberType getMemberType() {
        if (mMemberType == null && memberTypeRaw != null) {
            mMemberType = MemberType.createFromCode(memberTypeRaw.intValue());
        }

        return mMemberType;

    }

    @Override
    public Uri contentUri() {
        return CONTENT_URI;

    }

    @Override
    public String tableName() {
        return TABLE_NAME;
    }

}
