/*
 * Shows a month calendar as a 6×7 grid of day cells filled from a CityMonth that WeatherMgr loads
 * for a city. The constructor runs init to wire the previous and next buttons, and start records
 * today's date, registers the Loadcalendar listener once and requests the current month. Each
 * month result either fills the grid through setClandel and showData, or, when null, switches the
 * page to the activity's local calendar, and is_NextWork remembers which case applies. Navigation
 * then shifts the shared calendar field by one month and reloads, or delegates to the activity's
 * local methods. Tapping a day of the displayed month opens its almanac through showHuangLi.
 */
package com.alnerio.aclient.smart.ui.weather;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.ui.event.WirelessMgr;
import com.alnerio.aclient.smart.ui.event.WirelessMgrEvent;
import com.alnerio.aclient.smart.weather.CityCalendar;
import com.alnerio.aclient.smart.weather.CityMonth;
import com.alnerio.aclient.smart.weather.WeatherMgr;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CalendarHomePage {
    private View root_View;
     private Weather_Activity weather_Activity;
    private Loadcalendar loadcalendar;
    private View calndar_current_View;
    private Calendar calendar;
    /**
     * Row and column view ids. Grid position (i, j) uses dateList index i*7+j.
     */
    private int[] row_index={R.id.row_1,R.id.row_2,R.id.row_3,R.id.row_4,R.id.row_5,R.id.row_6};
    private int[] cell_index={R.id.day_1,R.id.day_2,R.id.day_3,R.id.day_4,R.id.day_5,R.id.day_6,R.id.day_7};
    /**
     * One listener per grid cell (6×7 = 42). Each is created once and kept across months.
     */
    private View.OnClickListener[] OnClickListener=new View.OnClickListener[42];
    private CityMonth cityMonth_current;
    private Button pre_button;
    /**
     * Month (0-based) of the grid currently displayed. Cells from other months are greyed and
     * ignore taps.
     */
    private int month=-1;
    private Button next_button;
    /**
     * Today's date, captured in start, used to highlight today's cell.
     */
    private int current_month=-1;
    private int current_day=-1;
    private int current_year=-1;
    /**
     * True after a successful remote month load. The buttons then page by network, otherwise
     * through the activity's local calendar.
     */
    private boolean is_NextWork=false;
    private String moduleUrl;
    private String cityId;
    /**
     * "d" gives the day of month without padding, which showData also parses back with
     * Integer.parseInt.
     */
    private SimpleDateFormat simpleDateFormat=new SimpleDateFormat("d");



    public CalendarHomePage(Weather_Activity weather_Activity,View root_View,String moduleUrl,String cityId) {
          this.root_View=root_View;
          this.weather_Activity=weather_Activity;
        this.moduleUrl=moduleUrl;
        this.cityId=cityId;
          init();
    }
    /**
     * The title is split on spaces: part 0 goes to the solar-calendar header and part 1 to the
     * lunar header. A null month changes nothing.
     */
    private void setClandel(final CityMonth cityMonth){
        if(cityMonth!=null){
            if(cityMonth.getTitle()!=null){
                String[] tempTitle=cityMonth.getTitle().split(" ");
                if(tempTitle!=null){
                    if(tempTitle.length>0)
                        ((TextView)root_View.findViewById(R.id.calendarToolgongliid)).setText(tempTitle[0]);
                    if(tempTitle.length>1)
                        ((TextView)root_View.findViewById(R.id.calendarToolnongliid)).setText(tempTitle[1]);
                }
            }
            showData(cityMonth);
        }
    }
   public void start(){
       if(loadcalendar==null){
           loadcalendar=new Loadcalendar();
           WirelessMgr.getInstance().addListener(loadcalendar);
       }
       weather_Activity.showCalendar();
        weather_Activity.showWaitDialog();
       // Resets the shared calendar to now, so later button taps page relative to the current
       // month.
       calendar=Calendar.getInstance();
       current_day = calendar.get(Calendar.DAY_OF_MONTH);
       current_year=calendar.get(Calendar.YEAR);
       current_month=calendar.get(Calendar.MONTH);
       WeatherMgr.getInstance().loadCityMonthInfo(weather_Activity,moduleUrl,cityId, calendar.getTime());
    }
    public void destory(){
        if(loadcalendar!=null){
            WirelessMgr.getInstance().removeListener(loadcalendar);
        }
    }

    /**
     * Re-enables the buttons that a tap disabled, and hides the wait dialog.
     */
    public void setCurrentViewUser(){
        pre_button.setClickable(true);
        next_button.setClickable(true);
        weather_Activity.hideDialog();
    }
    private class Loadcalendar extends WirelessMgrEvent{
        @Override
        public void OnCityMonthInfoReady(final CityMonth cityMonth) {
            // Buttons are re-enabled before the null check, so paging works again after either
            // outcome.
            pre_button.setClickable(true);
            next_button.setClickable(true);
            weather_Activity.hideDialog();
            if(cityMonth==null){
                is_NextWork=false;
                weather_Activity.initCalendarByLocal();
            }else{
                is_NextWork=true;
               setClandel(cityMonth);
                weather_Activity.hideDialog();
            }

        }
    }
    private void init(){
        calndar_current_View=root_View.findViewById(R.id.calendar_center_bar);

        pre_button=(Button)root_View.findViewById(R.id.preMonthId);
        pre_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons stay disabled until a result arrives, so taps cannot stack several
                // month changes.
                pre_button.setClickable(false);
                next_button.setClickable(false);
                 if(is_NextWork){
                     // Moves the shared calendar before loading, so showData later reads the new
                     // month from it.
                     calendar.add(Calendar.MONTH, -1);
                     weather_Activity.showWaitDialog();
                     WeatherMgr.getInstance().loadCityMonthInfo(weather_Activity,moduleUrl,cityId, calendar.getTime());
                 }else{
                     weather_Activity.preMonthByLocal();
                 }
            }
        });
        next_button=(Button)root_View.findViewById(R.id.nextMonthId);
        next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next_button.setClickable(false);
                pre_button.setClickable(false);
                if(is_NextWork){
                    calendar.add(Calendar.MONTH, 1);
                    weather_Activity.showWaitDialog();
                    WeatherMgr.getInstance().loadCityMonthInfo(weather_Activity,moduleUrl,cityId, calendar.getTime());
                }else{
                    weather_Activity.nextMonthByLocal();
                }

            }
        });

    }
   private void showData(CityMonth cityMonth){
      // Read from the calendar that requested this data, not from the data itself.
      month=calendar.get(Calendar.MONTH);
      this.cityMonth_current=cityMonth;
       for(int i=0;i<6;i++){
           View tempView=calndar_current_View.findViewById(row_index[i]);
           for(int j=0;j<7;j++){
               int index=i*7+j;
               // Reads indexes 0 to 41, so dateList must hold at least 42 entries.
               CityCalendar tempCityCalendar=cityMonth.getDateList().get(index);
               String tempDay=simpleDateFormat.format(tempCityCalendar.getSunDate());
               View cell_temp_View= tempView.findViewById(cell_index[j]);
               ((TextView)cell_temp_View.findViewById(R.id.tvAttention_count)).setText(""+tempDay);
               ((TextView)cell_temp_View.findViewById(R.id.tvAttention)).setText(""+tempCityCalendar.getDateDisplay());
               // Cells are reused across months, so the today highlight is cleared before it is
               // re-applied below.
               cell_temp_View.setBackgroundResource(R.drawable.transparent);
               // Date.getMonth is 0-based like Calendar.MONTH, so this selects the days of the
               // displayed month.
               if(month==tempCityCalendar.getSunDate().getMonth()){
                   // The first and last columns get a red day number. Other columns pick the text
                   // colour from getColor: 4, then 2 or 3, then any other value.
                   if(j!=0&&j!=6){
                       if(tempCityCalendar.getColor()==4){
                           ((TextView)cell_temp_View.findViewById(R.id.tvAttention)).setTextColor(weather_Activity.getResources().getColorStateList(R.color.weather_24_jieqi_1));
                       }else if(tempCityCalendar.getColor()==2||tempCityCalendar.getColor()==3){
                           ((TextView)cell_temp_View.findViewById(R.id.tvAttention)).setTextColor(weather_Activity.getResources().getColorStateList(R.color.weather_nli_jieqi));
                       }else{
                           ((TextView)cell_temp_View.findViewById(R.id.tvAttention)).setTextColor(weather_Activity.getResources().getColorStateList(R.color.gray_text));
                       }
                       ((TextView)cell_temp_View.findViewById(R.id.tvAttention_count)).setTextColor(weather_Activity.getResources().getColorStateList(R.color.black));
                   }else{
                       ((TextView)cell_temp_View.findViewById(R.id.tvAttention)).setTextColor(weather_Activity.getResources().getColorStateList(R.color.weather_yangli_jieqi));
                       ((TextView)cell_temp_View.findViewById(R.id.tvAttention_count)).setTextColor(weather_Activity.getResources().getColorStateList(R.color.solid_red));
                   }
                   Calendar temp_Calendar=Calendar.getInstance();
                   temp_Calendar.setTime(tempCityCalendar.getSunDate());
                   addClickListener(cell_temp_View,index,true);
                   // Highlights only the cell that matches today's year, month and day recorded in
                   // start.
                   if(temp_Calendar.get(Calendar.YEAR)==current_year&&temp_Calendar.get(Calendar.MONTH)==current_month&&current_day==Integer.parseInt(tempDay)){
                       cell_temp_View.setBackgroundResource(R.drawable.xbj);
                   }
               }else{
                   ((TextView)cell_temp_View.findViewById(R.id.tvAttention_count)).setTextColor(weather_Activity.getResources().getColorStateList(R.color.clearData_lund_unselected));
                   ((TextView)cell_temp_View.findViewById(R.id.tvAttention)).setTextColor(weather_Activity.getResources().getColorStateList(R.color.clearData_lund_unselected));
               }
           }
       }
   }

    /**
     * Builds at most one listener per index. A listener stays on its cell after navigation, so the
     * click re-checks the month against the current data.
     */
    private void addClickListener(final View cell_temp_View, final int index,boolean isClick){
        if(isClick&&OnClickListener[index]==null){
            OnClickListener[index]=new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                if(index>-1){
                    weather_Activity.setHeadText("黄历");
                    CityCalendar tempCityCalendar= cityMonth_current.getDateList().get(index);
                    // Uses the current month data, so a reused listener on a now-greyed cell does
                    // nothing.
                    if(month==tempCityCalendar.getSunDate().getMonth()){
                        weather_Activity.showHuangLi(tempCityCalendar.getSunDate());
                    }
                }
                }
            };
            setCalendarCell_Listener(cell_temp_View,OnClickListener[index]);
        }

    }
    /**
     * Sets the same listener on the cell and on its llAttention child, so a tap on either opens
     * the same day.
     */
    private void setCalendarCell_Listener(View cell_temp_View,View.OnClickListener onClickListener){
        cell_temp_View.setOnClickListener(onClickListener);
        cell_temp_View.findViewById(R.id.llAttention).setOnClickListener(onClickListener);
    }
}
