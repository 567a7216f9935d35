/*
 * Shows a screen with an image slider of three local sample slides, each with a caption and a
 * center-crop image, and applies the regular font to the layout. The slider's own indicator is
 * hidden in favour of a custom indicator view from the layout, and auto-cycling stops when the
 * activity stops.
 */
package com.lorrolia.footballization;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import utilities.MyMethods;
import utilities.MySlider;

/**
 * MainActivity_Old Class
 */

public class MainActivity_Old extends AppCompatActivity {
    SliderLayout sliderShow ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_old);

        sliderShow= (SliderLayout) findViewById(R.id.slider);

        sliderShow.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
        // The custom indicator must exist in activity_main_old, since the cast result is handed
        // straight to the slider.
        sliderShow.setCustomIndicator((PagerIndicator) findViewById(R.id.custom_indicator));

        ViewGroup root = (ViewGroup) findViewById(R.id.main);
        MyMethods.setFont(root, MyMethods.getRegularFont(this));

        setDemoSlider();

    }


    /**
     * Each slide is built with caption, image and scale type before being added to the slider.
     */
    private void setDemoSlider() {

        // Demo Slider :
        MySlider mySlider1 = new MySlider(this);
        mySlider1
                .description("Bahrain's \nChampions Cup")
                .image(R.drawable.sample1)
                .setScaleType(BaseSliderView.ScaleType.CenterCrop);
        sliderShow.addSlider(mySlider1);

        MySlider mySlider2 = new MySlider(this);
        mySlider2
                .description("South Gov \nChampions Cup")
                .image(R.drawable.sample2)
                .setScaleType(BaseSliderView.ScaleType.CenterCrop);
        sliderShow.addSlider(mySlider2);

        MySlider mySlider3 = new MySlider(this);
        mySlider3
                .description("Busaiteen Club")
                .image(R.drawable.sample3)
                .setScaleType(BaseSliderView.ScaleType.CenterCrop);
        sliderShow.addSlider(mySlider3);
    }

    @Override
    protected void onStop() {
        // Stopping auto-cycle before super.onStop keeps the slider from advancing while the
        // activity is not visible.
        sliderShow.stopAutoCycle();
        super.onStop();
    }
}
