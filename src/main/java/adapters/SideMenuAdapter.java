/*
 * Shows the side menu's rows, each an icon and a title taken from a SideMenu item. The adapter is
 * built empty, so items must be added through ArrayAdapter's add methods. getView reuses recycled
 * rows and sets the icon, title and font on each bind.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import attribute.SideMenu;

import com.lorrolia.footballization.R;

import utilities.MyMethods;

public class SideMenuAdapter extends ArrayAdapter<SideMenu> {

    public SideMenuAdapter(Context context) {
        super(context, R.layout.row_side_menu);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_side_menu, parent, false);
        }
        SideMenu item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.ivIcon)).setImageResource(item.mIcon);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        tvTitle.setText(item.mTitle);
        // Only the title gets the regular font, and it is set again on every bind.
        tvTitle.setTypeface(MyMethods.getRegularFont(getContext()));
        return convertView;
    }
}
