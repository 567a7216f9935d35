/*
 * Builds the view for one slide: it inflates row_slider, sets the description text, and passes the
 * layout with its image view to bindEventAndShow, which handles the picture and the events.
 */
package utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.lorrolia.footballization.R;

/**
 * One slide: its picture with its description over the bottom.
 */
public class MySlider extends BaseSliderView {

    public MySlider(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.row_slider, null);
        ((TextView) view.findViewById(R.id.tvDescription)).setText(getDescription());
        bindEventAndShow(view, (ImageView) view.findViewById(R.id.ivSlide));
        return view;
    }
}
