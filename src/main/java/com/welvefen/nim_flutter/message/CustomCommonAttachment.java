/*
 * Attachment whose whole payload is one string, kept in data.
 */
package com.welvefen.nim_flutter.message;

import com.google.gson.JsonObject;

public class CustomCommonAttachment extends CustomAttachment {
    private static final String TAG_DATA = "data";
  private String data;

    public String getData() {
        return data;
    }

    public CustomCommonAttachment(String data){
        this.data=data;
    }

    @Override
    public void parse(JsonObject jsonObject) {
        // Reads data as a JSON string primitive and overwrites the value given to the constructor.
        data = jsonObject.get(TAG_DATA).getAsString();
    }

    @Override
    public JsonObject packData() {
        JsonObject object=new JsonObject();
        // setType must have run first, since getType returns null until then and getValue would
        // throw.
        object.addProperty("type", super.getType().getValue());
        object.addProperty(TAG_DATA,data);
        return object;
    }
}
