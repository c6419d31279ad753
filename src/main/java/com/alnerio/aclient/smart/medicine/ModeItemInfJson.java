/*
 * Turns JSON array text into a Vector of ModeItemInf records, one per array element and in array
 * order. readJsonContent parses the whole text, then hands each element together with a fresh
 * ModeItemInf to readJsonObject, which copies each recognised key into the matching setter. Key
 * names are trimmed before matching and unknown keys are skipped. Any JSONException from either
 * method propagates, so one bad element makes the whole call fail and no partial Vector is
 * returned.
 */
package com.alnerio.aclient.smart.medicine;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModeItemInfJson {

    public Vector<ModeItemInf> readJsonContent(final String jsonStr)
            throws JSONException
    {
        // Wrapping the text as the value of a root key lets an array be read through JSONObject;
        // for example [{"id":3}] becomes {root:[{"id":3}]}. The input must therefore be an array:
        // an object or empty text makes parsing or getJSONArray throw, while [] yields an empty
        // Vector.
        final JSONObject jsonObject = new JSONObject("{root:" + jsonStr + "}");
        final JSONArray jsonArray = jsonObject.getJSONArray("root");
        final int size = jsonArray.length();
        final Vector<ModeItemInf> datas = new Vector<ModeItemInf>();
        for (int i=0; i<size; i++)
        {
            // Throws if an element is not a JSON object, such as a bare string or number.
            final JSONObject jsonParent = jsonArray.getJSONObject(i);
            ModeItemInf tempModeItemInf = new ModeItemInf();
            readJsonObject(jsonParent, tempModeItemInf);
            if (tempModeItemInf != null)
            {
                datas.add(tempModeItemInf);
            }
        }
        return datas;
    }

    /**
     * Fills the given object in place and returns nothing; keys absent from the JSON leave its
     * current values, so a reused object keeps old data.
     */
    public void readJsonObject(final JSONObject jsonObject, ModeItemInf ModeItemInf)
            throws JSONException
    {
        Iterator<?> iter = jsonObject.keys();
        while (iter.hasNext()) {
            String raw_key = (String) iter.next();
            // Only the comparison uses the trimmed key; the value is fetched with raw_key because
            // the JSONObject stores the key untrimmed, so " cpm " still fills cpm. If two raw keys
            // trim to the same name, the one iterated last wins.
            final String temp_key = raw_key.trim();
            if ("id".equals(temp_key)) {
            	// getInt throws when the value cannot be read as a number, which aborts
            	// readJsonContent.
            	ModeItemInf.setId(jsonObject.getInt(raw_key));
            } else if ("tid".equals(temp_key)) {
            	ModeItemInf.setTid(jsonObject.getString(raw_key));
            } else if ("tymbm".equals(temp_key)) {
            	ModeItemInf.setTymbm(jsonObject.getString(raw_key));
            } else if ("zwtym".equals(temp_key)) {
            	ModeItemInf.setZwtym(jsonObject.getString(raw_key));
            } else if ("ywtym".equals(temp_key)) {
            	ModeItemInf.setYwtym(jsonObject.getString(raw_key));
            } else if ("zflb_desc".equals(temp_key)) {
            	ModeItemInf.setZflb_desc(jsonObject.getString(raw_key));
            } else if ("bzjx_desc".equals(temp_key)) {
            	ModeItemInf.setBzjx_desc(jsonObject.getString(raw_key));
            } else if ("cpmbm".equals(temp_key)) {
            	ModeItemInf.setCpmbm(jsonObject.getString(raw_key));
            } else if ("cpm".equals(temp_key)) {
            	ModeItemInf.setCpm(jsonObject.getString(raw_key));
            } else if ("spm".equals(temp_key)) {
            	ModeItemInf.setSpm(jsonObject.getString(raw_key));
            } else if ("jx_desc".equals(temp_key)) {
            	ModeItemInf.setJx_desc(jsonObject.getString(raw_key));
            } else if ("gg".equals(temp_key)) {
            	ModeItemInf.setGg(jsonObject.getString(raw_key));
            } else if ("bzcz_desc".equals(temp_key)) {
            	ModeItemInf.setBzcz_desc(jsonObject.getString(raw_key));
            } else if ("zhb".equals(temp_key)) {
            	ModeItemInf.setZhb(jsonObject.getString(raw_key));
            } else if ("dw".equals(temp_key)) {
            	ModeItemInf.setDw(jsonObject.getString(raw_key));
            } else if ("cfy_desc".equals(temp_key)) {
            	ModeItemInf.setCfy_desc(jsonObject.getString(raw_key));
            } else if ("jy_desc".equals(temp_key)) {
            	ModeItemInf.setJy_desc(jsonObject.getString(raw_key));
            } else if ("zglsj".equals(temp_key)) {
            	ModeItemInf.setZglsj(jsonObject.getString(raw_key));
            } else if ("zbj".equals(temp_key)) {
            	ModeItemInf.setZbj(jsonObject.getString(raw_key));
            } else if ("zblsj".equals(temp_key)) {
            	ModeItemInf.setZblsj(jsonObject.getString(raw_key));
            } else if ("yppzwh".equals(temp_key)) {
            	ModeItemInf.setYppzwh(jsonObject.getString(raw_key));
            } else if ("gys_desc".equals(temp_key)) {
            	ModeItemInf.setGys_desc(jsonObject.getString(raw_key));
            } else if ("scs_desc".equals(temp_key)) {
            	ModeItemInf.setScs_desc(jsonObject.getString(raw_key));
            } else if ("scs".equals(temp_key)) {
            	ModeItemInf.setScs(jsonObject.getString(raw_key));
            } else if ("xdzffw".equals(temp_key)) {
            	ModeItemInf.setXdzffw(jsonObject.getString(raw_key));
            } else if ("smlbh".equals(temp_key)) {
            	ModeItemInf.setSmlbh(jsonObject.getString(raw_key));
            } else if ("zbsbbh".equals(temp_key)) {
            	ModeItemInf.setZbsbbh(jsonObject.getString(raw_key));
            } else if ("fullPin".equals(temp_key)) {
            	ModeItemInf.setFullPin(jsonObject.getString(raw_key));
            } else if ("firstPin".equals(temp_key)) {
            	ModeItemInf.setFirstPin(jsonObject.getString(raw_key));
            }
        }
    }
}
