/*
 * Binds an array of Alert objects to rows inflated from R.layout.alert, reusing rows through a
 * ViewHolder kept in each view's tag. Each row shows the faction image, the location with its
 * planet linked to the Detail screen, the time left, the name, the credits, and the reward item.
 * For mod, aura, resource and blueprint rewards, the item name becomes a link searched in the
 * matching data set.
 */
package com.caltelix.warframe.alerts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.caltelix.warframe.Data;
import com.caltelix.warframe.R;
import com.caltelix.warframe.Strings;
import com.caltelix.warframe.codex.Detail;
import com.caltelix.warframe.views.AlertView;
import com.caltelix.warframe.views.FactionImage;

import java.util.Locale;

public class AlertsAdapter extends ArrayAdapter<Alert> {

    private final Context ctx;
    /**
     * Kept so rows can index the backing array directly by position.
     */
    private final Alert[] data;

    public AlertsAdapter(Context context, int resource, Alert[] objects) {
        super(context, resource, objects);
        ctx = context;
        data = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered. Its child views are looked
        // up once and cached in the tag, and the link movement methods make the spans clickable.
        if (convertView == null) {
            convertView = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.alert, parent, false);
            holder = new ViewHolder();
            holder.image = (FactionImage) convertView.findViewById(R.id.image);
            holder.location = (TextView) convertView.findViewById(R.id.location);
            holder.location.setMovementMethod(new LinkMovementMethod());
            holder.timeLeft = (TextView) convertView.findViewById(R.id.timeLeft);
            holder.desc = (TextView) convertView.findViewById(R.id.desc);
            holder.credits = (TextView) convertView.findViewById(R.id.credits);
            holder.item = (TextView) convertView.findViewById(R.id.item);
            holder.item.setMovementMethod(new LinkMovementMethod());
            holder.item.setLinkTextColor(Color.RED);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ((AlertView) convertView).set(holder, data[position]);
        holder.image.set(data[position]);
        if (data[position].location == null) {
            holder.location.setText("*location error*");
        } else {
            // The location must contain "(" and ")". For "Node (Mercury)" the plain part is "Node
            // (", then the UK-lowercased "mercury" goes through Strings.get, is linked among
            // Data.planets, and "): " is appended.
            String location = Strings.get(data[position].location);
            holder.location
                    .setText(TextUtils
                            .concat(location.substring(0, location.indexOf('(') + 1),
                                    Data.getSpan(Strings.get(location
                                            .substring(location.indexOf('(') + 1, location.indexOf(')')).toLowerCase(Locale.UK)),
                                            (Activity) ctx, new Intent(ctx, Detail.class), Data.planets), "): "));
        }
        data[position].setTimeLeft(holder.timeLeft);
        holder.desc.setText(data[position].name);
        holder.credits.setText(String.valueOf(data[position].credits));
        // Items are expected as "Name (Type)". The text before " (" becomes the link and the type
        // suffix is added back as plain text.
        if (data[position].item != null && data[position].item.length() > 0) {
            // Aura and mod items share a branch, and the suffix written back is chosen by whether
            // the text contains "(Aura)".
            if (data[position].item.contains("(Aura)") || data[position].item.contains("(Mod)")) {
                holder.item.setText(TextUtils.concat(
                        Data.getSpan(data[position].item.substring(0, data[position].item.indexOf(" (")), (Activity) getContext(),
                                new Intent(getContext(), Detail.class), Data.mods), (data[position].item.contains("(Aura)") ? " (Aura)"
                                : " (Mod)")));
            } else if (data[position].item.contains("(Resource)")) {
                holder.item.setText(TextUtils.concat(
                        Data.getSpan(data[position].item.substring(0, data[position].item.indexOf(" (")), (Activity) getContext(),
                                new Intent(getContext(), Detail.class), Data.resources), " (Resource)"));
            } else if (data[position].item.contains("(Blueprint)")) {
                // Blueprint names are looked up in the flattened weapons and in the warframes.
                holder.item.setText(TextUtils.concat(
                        Data.getSpan(data[position].item.substring(0, data[position].item.indexOf(" (")), (Activity) getContext(),
                                new Intent(getContext(), Detail.class), Data.toOneDim(Data.weapons), Data.warframes), " (Blueprint)"));
            } else {
                // Items of any other type, and empty or null items, are shown as plain text.
                holder.item.setText(data[position].item);
            }
        } else {
            holder.item.setText(data[position].item);
        }

        return convertView;
    }

    public class ViewHolder {
        public FactionImage image;
        public TextView desc,
                timeLeft;
        TextView credits,
                item,
                location;
    }
}
