/*
 * Fills the almanac (daily calendar detail) screen for one city and date from data loaded over the
 * network. start registers a single Loadcalendar listener with WirelessMgr, shows the page and
 * asks WeatherMgr to load the day's CityCalendar. The listener's callback either falls back to the
 * activity's local display when the result is null, or passes the data to setCalendarInf, which
 * writes every text view in the top, centre and bottom bars. Most source fields are "label:value"
 * or "text#url" strings, which the helper methods split and style. destory removes the listener so
 * later results no longer reach this page.
 */
package com.alnerio.aclient.smart.ui.weather;

import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.ui.event.WirelessMgr;
import com.alnerio.aclient.smart.ui.event.WirelessMgrEvent;
import com.alnerio.aclient.smart.ui.square.WebActivity;
import com.alnerio.aclient.smart.weather.CityCalendar;
import com.alnerio.aclient.smart.weather.WeatherMgr;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AlmanacPage {
    private View root_View;
    private Weather_Activity weather_Activity;
    /**
     * Created and registered on the first start only, so repeated start calls do not add duplicate
     * listeners.
     */
    private Loadcalendar loadcalendar;
    /**
     * Passed unchanged, with cityId, to WeatherMgr on every load.
     */
    private String moduleUrl;
    private String cityId;
    public AlmanacPage(Weather_Activity weather_Activity,View root_View,String moduleUrl,String cityId) {
        this.root_View=root_View;
        this.weather_Activity=weather_Activity;
        this.moduleUrl=moduleUrl;
        this.cityId=cityId;
    }
    public void  start(Date nowDate){
        if(loadcalendar==null){
            loadcalendar=new Loadcalendar();
            WirelessMgr.getInstance().addListener(loadcalendar);
        }
        if(weather_Activity!=null){
            weather_Activity.showAlmanacPage();
        }
        // The result arrives asynchronously through Loadcalendar.OnCityCalendarInfoReady, not as a
        // return value.
        WeatherMgr.getInstance().loadCityCalendarInfo(weather_Activity,moduleUrl,cityId, nowDate);
    }
    /**
     * Unregisters the listener but leaves the field set, so a later start will not register it
     * again.
     */
    public void destory(){
        if(loadcalendar!=null){
            WirelessMgr.getInstance().removeListener(loadcalendar);
        }
    }
    private class Loadcalendar extends WirelessMgrEvent {
        @Override
        public void OnCityCalendarInfoReady(final CityCalendar cityCalendar) {
            // A null result means no remote data, so the activity shows its locally computed
            // almanac instead.
            if(cityCalendar==null){
                weather_Activity.showCalendarInfByLocal();
            }else{
                setCalendarInf(cityCalendar);
            }
        }
    }
    /**
     * Turns "label:value" into "label  value" and colours the first endIndex characters, for
     * example "AB:xyz" with endIndex 2 gives "AB  xyz" with "AB" coloured. Returns null for null
     * or blank input and when no colon is present. Text after a second colon is dropped. endIndex
     * must not exceed the built text's length, because setSpan rejects a span that runs past the
     * end.
     */
    private SpannableStringBuilder getUserValues(String message,int endIndex){
        if(message==null||"".equals(message.trim())){
            return null;
        }
        String[] tempStr=message.split(":");
        if(tempStr!=null&&tempStr.length>1){
            SpannableStringBuilder builder = new SpannableStringBuilder(tempStr[0]+"  "+tempStr[1]);
            ForegroundColorSpan colorSpan_=new ForegroundColorSpan(Color.rgb(32, 133, 164));
            builder.setSpan(colorSpan_, 0, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return builder;
        }
        return null;
    }
    /**
     * Joins up to three segments (solar term, solar festival, lunar festival), each "label value
     * ", and colours each segment's four-character label. start tracks where the next segment
     * begins. For example, a solar term value of "立春" gives "24节气 立春  " (9 chars), so the next
     * label is coloured from 9 to 13. Returns null when no source string has a colon.
     */
    private SpannableStringBuilder getFesultValues(CityCalendar cityCalendar){
        // i never changes, so this first branch always creates the builder. Its span can use the
        // fixed end 4 because start is still 0 here.
        int i=0;
        SpannableStringBuilder spannable_style=null;
        int start=0;
        if(cityCalendar.getJieqi()!=null&&!"".equals(cityCalendar.getJieqi().trim())){
            String[] tempStr=cityCalendar.getJieqi().trim().split(":");
            if(tempStr!=null&&tempStr.length>1){
                if(i==0)
                    spannable_style = new SpannableStringBuilder();
                String result="24节气 "+tempStr[1]+"  ";
                spannable_style.append(result);
                ForegroundColorSpan colorSpan_1=new ForegroundColorSpan(Color.rgb(32, 133, 164));
                spannable_style.setSpan(colorSpan_1, start, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start+=result.length();
            }
        }
        if(cityCalendar.getSunFestival()!=null&&!"".equals(cityCalendar.getSunFestival().trim())){
            String[] tempStr=cityCalendar.getSunFestival().trim().split(":");
            if(tempStr!=null&&tempStr.length>1){
                if(spannable_style==null)
                    spannable_style = new SpannableStringBuilder();
                String result="阳历节日 "+tempStr[1]+"  ";
                spannable_style.append(result);
                ForegroundColorSpan colorSpan_4=new ForegroundColorSpan(Color.rgb(32, 133, 164));
                spannable_style.setSpan(colorSpan_4, start, start+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start+=result.length();
            }
        }
        // This check does not trim, unlike the two above. A blank value still has no colon and is
        // skipped by the length test below.
        if(cityCalendar.getNongFestival()!=null&&!"".equals(cityCalendar.getNongFestival())){
            String[] tempStr=cityCalendar.getNongFestival().trim().split(":");
            if(tempStr!=null&&tempStr.length>1){
                if(spannable_style==null)
                    spannable_style = new SpannableStringBuilder();
                String result="阴历节日 "+tempStr[1]+"  ";
                spannable_style.append(result);
                ForegroundColorSpan colorSpan_5=new ForegroundColorSpan(Color.rgb(32, 133, 164));
                // start is not advanced after this last segment because nothing is appended after
                // it.
                spannable_style.setSpan(colorSpan_5, start, start+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable_style;
    }
    /**
     * Returns the text between the first and second colon, or "" when the message is null or has
     * no colon, so the views are cleared rather than left with stale text.
     */
    private String getValuePart(String message){
        if(message==null){
            return "";
        }
        String[] tempStr=message.split(":");
        return tempStr.length>1?tempStr[1]:"";
    }
    /**
     * Called for each non-null result, so every branch below sets both the text and the
     * visibility. It also sets or clears click listeners, because the same views are reused for
     * every day shown.
     */
    private void setCalendarInf(final CityCalendar cityCalendar){
        View top_bar=root_View.findViewById(R.id.calendar_inf_top_bar);
        View bottomBar= root_View.findViewById(R.id.calendar_inf_bottom_bar);
        // "E" with the Chinese locale gives the short weekday name that is appended to the lunar
        // month line.
        SimpleDateFormat formater=new SimpleDateFormat("E",Locale.CHINESE);
        String weekDay=formater.format(cityCalendar.getSunDate().getTime());
        ((TextView)top_bar.findViewById(R.id.yin_li_month_date)).setText(cityCalendar.getNongDateNum()+"");
        ((TextView)top_bar.findViewById(R.id.yin_li_moth_inf)).setText("农历"+cityCalendar.getNongMonthNum()+" "+weekDay);
        SpannableStringBuilder spannable_style_1=getFesultValues(cityCalendar);
        // Any non-null result is at least 7 characters: a 4-char label, a space, the value and two
        // spaces. So this shows the row whenever at least one segment was built.
        if(spannable_style_1!=null&&spannable_style_1.length()>5){
            ((TextView)top_bar.findViewById(R.id.holiday)).setVisibility(View.VISIBLE);
            ((TextView)top_bar.findViewById(R.id.holiday)).setText(spannable_style_1);
        }else{
            ((TextView)top_bar.findViewById(R.id.holiday)).setVisibility(View.GONE);
        }
        ((TextView)top_bar.findViewById(R.id.yin_li_year_inf)).setText(cityCalendar.getNongYearChs()+"年"+cityCalendar.getNongMonthChs()+"月"+cityCalendar.getNongDateChs()+"日");
        View calendar_inf_center_bar=root_View.findViewById(R.id.calendar_inf_center_bar);
        ((TextView)calendar_inf_center_bar.findViewById(R.id.ji_inf)).setText(getValuePart(cityCalendar.getNotSuitable()));
        ((TextView)calendar_inf_center_bar.findViewById(R.id.yi_inf)).setText(getValuePart(cityCalendar.getSuitable()));
        String message_Des_I=cityCalendar.getDescI();
        if(message_Des_I!=null&&!"".equals(message_Des_I.trim())){
            // Format is "text#url". With a url part, the text is underlined and tapping opens it
            // in WebActivity. Without one, it is plain text.
            final String[] tempArray=message_Des_I.trim().split("#");
            if(tempArray.length>1){
                TextView tempText=((TextView)bottomBar.findViewById(R.id.desc_i_text));
                tempText.setText(Html.fromHtml("<u><font size='18' color='#CC9118'>"+tempArray[0]+"</font></u>"));
                tempText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty url or the literal string "null" makes the tap do nothing.
                        if(tempArray[1]!=null&&!"".equals(tempArray[1])&&!"null".equals(tempArray[1])){
                            Intent intent = new Intent();
                            intent.putExtra("param_wap_url", tempArray[1].trim());
                            intent.putExtra("param_wap_title","等待");
                            intent.setClass(weather_Activity, WebActivity.class);
                            weather_Activity.startActivity(intent);
                        }
                    }
                });
            }else{
                TextView tempText=((TextView)bottomBar.findViewById(R.id.desc_i_text));
                tempText.setText(Html.fromHtml("<font size='18' color='#CC9118'>"+tempArray[0]+"</font>"));
                // Clears a listener left from a previously shown day that had a link.
                tempText.setOnClickListener(null);
            }
            bottomBar.findViewById(R.id.desc_i_text).setVisibility(View.VISIBLE);
        }else{
            bottomBar.findViewById(R.id.desc_i_text).setVisibility(View.GONE);
        }
        String message_Des_J=cityCalendar.getDescJ();
        if(message_Des_J!=null&&!"".equals(message_Des_J.trim())){
            // Same "text#url" handling as DescI, but in a different colour.
            final String[] tempArray=message_Des_J.trim().split("#");
            if(tempArray.length>1){
                TextView tempText=((TextView)bottomBar.findViewById(R.id.desc_j_text));
                tempText.setText(Html.fromHtml("<u><font size='18' color='#FF9118'>"+tempArray[0]+"</font></u>"));
                tempText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(tempArray[1]!=null&&!"".equals(tempArray[1])&&!"null".equals(tempArray[1])){
                            Intent intent = new Intent();
                            intent.putExtra("param_wap_url", tempArray[1].trim());
                            intent.putExtra("param_wap_title","等待");
                            intent.setClass(weather_Activity, WebActivity.class);
                            weather_Activity.startActivity(intent);
                        }
                    }
                });
            }else{
                TextView tempText=((TextView)bottomBar.findViewById(R.id.desc_j_text));
                tempText.setText(Html.fromHtml("<font size='18' color='#FF9118'>"+tempArray[0]+"</font>"));
                tempText.setOnClickListener(null);
            }
            bottomBar.findViewById(R.id.desc_j_text).setVisibility(View.VISIBLE);
        }else{
            bottomBar.findViewById(R.id.desc_j_text).setVisibility(View.GONE);
        }
        // Each Desc field fills its own row and hides the row when the field has no colon. The
        // second argument is how many leading characters are coloured, for example 1 here and 4
        // for DescC.
        SpannableStringBuilder spannable_style=getUserValues(cityCalendar.getDescA(),1);
        if(spannable_style!=null){
            ((TextView)bottomBar.findViewById(R.id.chong_text)).setText(spannable_style);
            bottomBar.findViewById(R.id.chong_text).setVisibility(View.VISIBLE);
        }else{
            bottomBar.findViewById(R.id.chong_text).setVisibility(View.GONE);
        }
        spannable_style=getUserValues(cityCalendar.getDescB(),2);
        if(spannable_style!=null){
            ((TextView)bottomBar.findViewById(R.id.wuxing_text)).setText(spannable_style);
            bottomBar.findViewById(R.id.wuxing_text).setVisibility(View.VISIBLE);
        }else{
            bottomBar.findViewById(R.id.wuxing_text).setVisibility(View.GONE);
        }
        spannable_style=getUserValues(cityCalendar.getDescC(),4);
        if(spannable_style!=null){
            ((TextView)bottomBar.findViewById(R.id.baiji_text)).setText(spannable_style);
            bottomBar.findViewById(R.id.baiji_text).setVisibility(View.VISIBLE);
        }else{
            bottomBar.findViewById(R.id.baiji_text).setVisibility(View.GONE);
        }
        spannable_style=getUserValues(cityCalendar.getDescD(),2);
        if(spannable_style!=null){
            ((TextView)bottomBar.findViewById(R.id.liuchuo_text)).setText(spannable_style);
            bottomBar.findViewById(R.id.liuchuo_text).setVisibility(View.VISIBLE);
        }else{
            bottomBar.findViewById(R.id.liuchuo_text).setVisibility(View.GONE);
        }
        spannable_style=getUserValues(cityCalendar.getDescE(),2);
        if(spannable_style!=null){
            ((TextView)bottomBar.findViewById(R.id.jiuxing_text)).setText(spannable_style);
            bottomBar.findViewById(R.id.jiuxing_text).setVisibility(View.VISIBLE);
        }else{
            bottomBar.findViewById(R.id.jiuxing_text).setVisibility(View.GONE);
        }
        spannable_style=getUserValues(cityCalendar.getDescF(),2);
        if(spannable_style!=null){
            ((TextView)bottomBar.findViewById(R.id.xiuming_text)).setText(spannable_style);
            bottomBar.findViewById(R.id.xiuming_text).setVisibility(View.VISIBLE);
        }else{
            bottomBar.findViewById(R.id.xiuming_text).setVisibility(View.GONE);
        }
        spannable_style=getUserValues(cityCalendar.getDescG(),2);
        if(spannable_style!=null){
            ((TextView)bottomBar.findViewById(R.id.zhir_text)).setText(spannable_style);
            bottomBar.findViewById(R.id.zhir_text).setVisibility(View.VISIBLE);
        }else{
            bottomBar.findViewById(R.id.zhir_text).setVisibility(View.GONE);
        }
        spannable_style=getUserValues(cityCalendar.getDescH(),2);
        if(spannable_style!=null){
            ((TextView)bottomBar.findViewById(R.id.wuhou_text)).setText(spannable_style);
            bottomBar.findViewById(R.id.wuhou_text).setVisibility(View.VISIBLE);
        }else{
            bottomBar.findViewById(R.id.wuhou_text).setVisibility(View.GONE);
        }
    }
}
