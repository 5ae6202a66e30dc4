package info.md7.eucrasia.widget;

import com.reactnativeandroidwidget.RNWidgetProvider;

/**
 * Home-screen widget provider driven by RNWidgetProvider (react-native-android-widget).
 */
public class ShoppingWidget extends RNWidgetProvider {}
