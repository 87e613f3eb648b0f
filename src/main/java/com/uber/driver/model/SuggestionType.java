/*
 * Problem category node parsed from JSON, with its own id, a parent id, a display name and a list
 * of children.
 */
package com.uber.driver.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SuggestionType {
    private String objectId;
    private String parentId;
    private String problemTypeName;
    /**
     * Parsing never fills childs; the getter returns this same list, so callers add children to it
     * directly.
     */
    private List<SuggestionType> childs = new ArrayList<SuggestionType>();

    public static SuggestionType getInstanceFromJSON(String json) {
        try {
            JSONObject object = new JSONObject(json);
            SuggestionType type = new SuggestionType();
            // Missing keys become empty strings; text that is not a JSON object returns null after
            // logging.
            type.objectId = object.optString("objectId");
            type.parentId = object.optString("parentId");
            type.problemTypeName = object.optString("problemTypeName");
            return type;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getObjectId() {
        return objectId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getProblemTypeName() {
        return problemTypeName;
    }

    public List<SuggestionType> getChilds() {
        return childs;
    }
}
