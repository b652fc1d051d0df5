/*
 * Holds one organisation category parsed from a fastjson object. load copies the id, ordid, typeid
 * and name keys into string fields, and the four-argument constructor sets the same fields
 * directly. toString prints only id and name.
 */
package com.dralalix.examapp.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class ClassifyModel implements Serializable {

    public final static String KEY = "classify_model";

    /**
     * 所属机构类别 ID
     */
    private String id;

    /**
     * 机构类别名称
     */
    private String Name;

    private String ordId;

    private String typeId;

    /**
     * Absent keys leave the matching field null, because fastjson getString returns null for a
     * missing key. The JSON keys are lower-case ("ordid", "typeid"), unlike the field names.
     */
    public void load(JSONObject object) {
        id = object.getString("id");
        ordId = object.getString("ordid");
        typeId = object.getString("typeid");
        Name = object.getString("name");
    }

    public ClassifyModel() {

    }

    public ClassifyModel(String id, String ordId, String typeId, String name) {
        this.id = id;
        this.ordId = ordId;
        this.typeId = typeId;
        this.Name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return Name;
    }

    public String getOrdId() {
        return ordId;
    }

    public String getTypeId() {
        return typeId;
    }
    @Override
    public String toString() {
        return "ClassifyModel{" +
                "id='" + id + '\'' +
                ", Name='" + Name + '\'' +
                '}';
    }
}
