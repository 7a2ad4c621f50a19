/*
 * Binds a list of AppItem entries to grid cells. Each cell is a single TextView that holds the
 * app's name and takes the background at the same index of a shared background list. A tap sends
 * an ACTION_VIEW intent for the app's link. The public constructor uses AppSettings.bgIds, while
 * subclasses pass their own list through the protected one.
 */
package adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltania.livetrainstatus.R;

import java.util.ArrayList;

import model.AppItem;
import settings.AppSettings;

/**
 * The splash grid: each cell shows an app's name on the background the screen picked for it
 * (AppSettings.bgIds), and a tap opens the app's link.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.Holder> {
    private final Context context;
    private final ArrayList<AppItem> items;
    /**
     * Held by reference, not copied, so changes to the list's contents show on the next bind;
     * reassigning the AppSettings field afterwards does not reach this adapter.
     */
    private final ArrayList<Integer> backgrounds;

    public AppListAdapter(Context context, ArrayList<AppItem> items) {
        this(context, items, AppSettings.bgIds);
    }

    protected AppListAdapter(Context context, ArrayList<AppItem> items, ArrayList<Integer> backgrounds) {
        this.context = context;
        this.items = items;
        this.backgrounds = backgrounds;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // item_app's root must be a TextView; parent is passed only for layout params, and false
        // leaves the attaching to RecyclerView.
        return new Holder((TextView) LayoutInflater.from(context).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final AppItem item = items.get(position);
        holder.name.setText(item.name);
        // The screens fill one background per app; a list loaded elsewhere may have none.
        if (position < backgrounds.size()) {
            holder.name.setBackgroundResource(backgrounds.get(position));
        }
        // A new listener is set on every bind and captures this position's item, so a recycled
        // cell opens the link of the item it now shows.
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.link)));
                } catch (ActivityNotFoundException e) {
                    // No app on the device opens this link.
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(TextView name) {
            super(name);
            this.name = name;
        }
    }
}
