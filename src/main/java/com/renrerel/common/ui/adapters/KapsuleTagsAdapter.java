/*
 * Shows tag strings in one of two modes fixed at construction. With toShowCancelButton set, each
 * row shows the upload layout with the plain tag and a remove button; otherwise it shows only the
 * tag prefixed with "#". The remove button passes the tag and its bound position to
 * KapsuleTagsListener, which owns taking it out of the list. The holder finds its four views once,
 * when it is created.
 */
package com.renrerel.common.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrerel.common.ui.R;
import com.renrerel.common.ui.listeners.KapsuleTagsListener;

import java.util.List;

public class KapsuleTagsAdapter extends RecyclerView.Adapter<KapsuleTagsAdapter.KapsuleTagHolder> {

    Context context;
    List<String> tags;
    KapsuleTagsListener listener;
    /**
     * This flag never changes after construction, so every row, recycled or not, uses the same
     * mode.
     */
    private boolean toShowCancelButton;

    public KapsuleTagsAdapter(Context context, List<String> tags, KapsuleTagsListener listener, boolean toShowCancelButton){
        this.context = context;
        this.tags = tags;
        this.listener = listener;
        this.toShowCancelButton = toShowCancelButton;
    }

    @Override
    public int getItemCount() {
        // The tag list must be non-null, because its size is read directly.
        return tags.size();
    }

    @Override
    public void onBindViewHolder(@NonNull KapsuleTagHolder holder, final int position) {

        // Both branches set both views, so exactly one form of the tag is visible in each row.
        if (toShowCancelButton){
            holder.tagTextViewKvf.setVisibility(View.GONE);
            holder.uploadTagsLayout.setVisibility(View.VISIBLE);
        } else {
            holder.tagTextViewKvf.setVisibility(View.VISIBLE);
            holder.uploadTagsLayout.setVisibility(View.GONE);
        }
        holder.tagTextView.setText(tags.get(position));
        // Both text views are filled on every bind, whatever the mode; a tag "travel" shows as
        // "travel" and as "#travel".
        holder.tagTextViewKvf.setText("#"+tags.get(position));

        // The button is only ever hidden here; in remove mode it keeps the visibility it has from
        // the layout.
        if (!toShowCancelButton){
            holder.removeTagButton.setVisibility(View.GONE);
        }
        holder.removeTagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is read when the click happens, using the position from bind time, so
                // the listener gets whatever string is at that index then.
                listener.removeTag(tags.get(position),position);
            }
        });
    }

    @NonNull
    @Override
    public KapsuleTagHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.kapsule_tag_item, viewGroup, false);
        KapsuleTagHolder holder = new KapsuleTagHolder(view);
        view.setTag(holder);
        return holder;
    }

    public class KapsuleTagHolder extends RecyclerView.ViewHolder {

        TextView tagTextView,tagTextViewKvf;
        ImageView removeTagButton;
        RelativeLayout uploadTagsLayout;

        public KapsuleTagHolder(@NonNull View itemView) {
            super(itemView);
            tagTextView = itemView.findViewById(R.id.kapsuleTagTextView);
            removeTagButton = itemView.findViewById(R.id.removetag);
            tagTextViewKvf = itemView.findViewById(R.id.kapsuleTagTextViewKVF);
            uploadTagsLayout = itemView.findViewById(R.id.forUploadTags);
        }
    }
}
