package com.alnerio.aclient.smart.ui.square;

import com.alnerio.aclient.smart.main.WapPageActivity;

/**
 * 内置网页 (adverts, travel, almanac links): the app's WAP page, extras param_wap_url and
 * param_wap_title.
 */
public class WebActivity extends WapPageActivity {
}
