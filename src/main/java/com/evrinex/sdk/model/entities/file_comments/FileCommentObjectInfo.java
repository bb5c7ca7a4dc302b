/*
 * Describes the model objects a comment refers to: an id-type code matched against
 * CommentObjectTypeEnum, the object ids, isolated and hidden ids, a type, stroke colour, path and
 * explode scale. FileCommentEntity filters these entries by id type and type.
 */
package com.evrinex.sdk.model.entities.file_comments;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileCommentObjectInfo implements Serializable {

    private static final long serialVersionUID = -2574682580689725053L;

    /**
     * Type value that FileCommentEntity's lookups ask for.
     */
    public static final int TYPE_OBJECT = 0;

    /**
     * A primitive that defaults to 0, which equals ID_TYPE_LMV's code, so an entry without
     * object_id_type counts as LMV.
     */
    @JsonProperty("object_id_type")
    public int objectIdType;

    @JsonProperty("id")
    public List<String> id = new ArrayList<>();
    @JsonProperty("isolated")
    public List<String> isolated = new ArrayList<>();
    @JsonProperty("hidden")
    public List<String> hidden = new ArrayList<>();
    @JsonProperty("type")
    public Integer type;

    @JsonProperty("stroke_color")
    public String strokeColor;
    @JsonProperty("path")
    public String path;

    /**
     * Defaults to 0.0, which FileCommentEntity.isExploded treats as not exploded.
     */
    @JsonProperty("explode_scale")
    public Double explodeScale = 0.0;

    public FileCommentObjectInfo(){}

    /**
     * Uses the given list itself and leaves objectIdType at 0, i.e. LMV.
     */
    public FileCommentObjectInfo(ArrayList<String> id, int type){
        this.id = id;
        this.type = type;
    }

    /**
     * Adds the single id to the fresh empty list.
     */
    public FileCommentObjectInfo(int objectIdType, String id, int type){
        this.objectIdType = objectIdType;
        this.id.add(id);
        this.type = type;
    }

    public FileCommentObjectInfo(int objectIdType, int type){
        this.objectIdType = objectIdType;
        this.type = type;
    }

    @JsonIgnore
    public boolean isObjectTypeLmv(){
        return objectIdType == CommentObjectTypeEnum.ID_TYPE_LMV.code;
    }

    @JsonIgnore
    public boolean isObjectTypeExternal(){
        return objectIdType == CommentObjectTypeEnum.ID_TYPE_EXTERNAL.code;
    }

    @JsonIgnore
    public String getObjectIdValue(){
        // First id, or null when the list is null or empty.
        return (id != null && id.size() > 0) ? id.get(0) : null;
    }

    public enum CommentObjectTypeEnum {
        ID_TYPE_LMV(0),
        ID_TYPE_EXTERNAL(1);

        public final int code;
        CommentObjectTypeEnum(int code){
            this.code = code;
        }
    }

}
