/*
 * Shows users that have already been added, as rows of added_user_item_list_view, each with a bold
 * font-awesome display name and a rounded letter tile. The only action is the per-row remove
 * button, which passes the entry and its bound position to OnUserSelect.removeUser. The adapter
 * never changes its own list, so the listener owns removing the entry and notifying the adapter.
 * Child views are looked up on every bind through the holder's item view, and the results are
 * stored in adapter-level fields.
 */
package com.renrerel.common.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrerel.android.baseklib.helpers.LetterTileProvider;
import com.renrerel.android.baseklib.pojos.UserList;
import com.renrerel.android.baseklib.util.TypefaceManager;
import com.renrerel.common.ui.R;
import com.renrerel.common.ui.listeners.OnUserSelect;

import java.util.List;

public class AddedUserAdapter extends RecyclerView.Adapter<AddedUserAdapter.AddedUserViewHolder>
        implements View.OnClickListener {

    private Context mContext;
    private List<UserList> mList;
    private OnUserSelect onUserSelect;
    private Typeface tf;
    /**
     * These fields hold the views of the most recently bound row only, because each bind
     * overwrites them.
     */
    TextView nameText;
    ImageView imageView;
    ImageView removeUserButton;


    /**
     * The list is stored by reference and must be non-null, since getItemCount reads its size
     * directly.
     */
    public AddedUserAdapter(Context context, List<UserList> userList, OnUserSelect onUserSelectListener) {
        this.mContext = context;
        this.mList = userList;
        this.onUserSelect = onUserSelectListener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    @Override
    public void onBindViewHolder(@NonNull AddedUserViewHolder holder, final int position) {

        final UserList userList = mList.get(position);
        nameText = holder.getItemView().findViewById(R.id.userName);
        imageView = holder.getItemView().findViewById(R.id.userImage);

        tf = TypefaceManager.getInstance(mContext.getAssets()).getFontAwesome();
        nameText.setTypeface(tf, Typeface.BOLD);
        nameText.setText(userList.getDisplayname());
        // A fresh tile provider is built per bind, with the display name given as both text
        // arguments.
        Drawable drawable = new LetterTileProvider(mContext).getRoundedLetterTile(userList.getDisplayname(),userList.getDisplayname(),32,32);
        imageView.setImageDrawable(drawable);



        // The row gets a click listener with an empty body, so tapping the row itself does nothing
        // here.
        holder.getItemView().setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The remove button is looked up and its listener is replaced on each bind, so a recycled
        // row removes the entry it now shows, at the position captured at bind time.
        removeUserButton=holder.getItemView().findViewById(R.id.removeUser);
        removeUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserSelect.removeUser(userList,position);
            }
        });
    }

    @NonNull
    @Override
    public AddedUserViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // The row is inflated without attaching it, leaving the attachment to RecyclerView.
        View view = inflater.inflate(R.layout.added_user_item_list_view, viewGroup, false);
        AddedUserViewHolder holder = new AddedUserViewHolder(view);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onClick(View v) {

    }

    public class AddedUserViewHolder extends RecyclerView.ViewHolder {

        public AddedUserViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public View getItemView() {
            return this.itemView;
        }
    }
}
