/*
 * Builds a ContactInfoBean from a JSON string by reading the object under "ContactInfoBean". The
 * method copies "mobileNum" as a string and "phase", "status" and "num" as ints. It returns null
 * when the input string is null or when that key is absent or JSON null.
 */
package com.alnerio.aclient.smart.exercise.json;

import com.alnerio.aclient.smart.exercise.bin.ContactInfoBean;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactInfoBean_Json {

    public ContactInfoBean_Json() {
    }

    public ContactInfoBean getJsonObject(String jsonStr) throws JSONException {
        ContactInfoBean contactInfoBean = null;
        if (jsonStr != null) {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (!jsonObject.isNull("ContactInfoBean")) {
                contactInfoBean = new ContactInfoBean();
                jsonObject = jsonObject.getJSONObject("ContactInfoBean");
                Iterator iterator = jsonObject.keys();
                String temp_key = null;
                // The trimmed key picks the setter, while the untrimmed key is used for the
                // lookup. Keys not listed here are ignored.
                while (iterator.hasNext()) {
                    temp_key = (String) iterator.next();
                    String trimmed_key = temp_key.trim();
                    if ("mobileNum".equals(trimmed_key)) {
                        contactInfoBean.setMobileNum(jsonObject.getString(temp_key));
                    } else if ("phase".equals(trimmed_key)) {
                        // getInt throws JSONException when the value cannot be read as a number.
                        // That exception propagates to the caller and no bean is returned.
                        contactInfoBean.setPhase(jsonObject.getInt(temp_key));
                    } else if ("status".equals(trimmed_key)) {
                        contactInfoBean.setStatus(jsonObject.getInt(temp_key));
                    } else if ("num".equals(trimmed_key)) {
                        contactInfoBean.setNum(jsonObject.getInt(temp_key));
                    }
                }
            }
        }
        return contactInfoBean;
    }
}
