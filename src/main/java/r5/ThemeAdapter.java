/*
 * Binds each item from ThemeManager's theme list, read again for every bind and for the count, so
 * list index and adapter position are the same. The adapter keeps the selected position and a
 * locked flag. A tap changes the selection and rebinds every item. The lock is only shown: a
 * locked item can still be selected, and isLocked lets callers check it.
 */
package r5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeManager;

import model.NotificationTheme;

import volume.booster.R;

/**
 * The theme choice: a preview of each of ThemeManager's six themes. A tap selects one. While locked
 * (not VIP), only the first two are free and the others show a lock.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.Holder> {
    /**
     * Positions 0 and 1 are free while the adapter is locked.
     */
    private static final int FREE_THEMES = 2;

    private boolean locked;
    /**
     * Starts at 0, so the first theme shows as selected until setSelectedPosition is called.
     */
    private int selectedPosition;

    public ThemeAdapter(boolean locked) {
        this.locked = locked;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds every item so the old and the new selection both update their marks.
        notifyDataSetChanged();
    }

    public boolean isLocked(int position) {
        // Example: while locked, position 1 gives false and position 2 gives true. Once unlocked,
        // every position gives false.
        return locked && position >= FREE_THEMES;
    }

    public void unlockAll() {
        locked = false;
        // Rebinds so every lock icon disappears.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        NotificationTheme theme = ThemeManager.getInstance().getThemes().get(position);
        holder.preview.setImageResource(theme.background);
        holder.button.setImageResource(theme.volChooseSchedule);
        holder.lock.setVisibility(isLocked(position) ? View.VISIBLE : View.GONE);
        holder.selected.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        // Reads the holder's position when the click happens, not the position it was bound at, so
        // it stays correct after items move.
        holder.itemView.setOnClickListener(v -> setSelectedPosition(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return ThemeManager.getInstance().getThemes().size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView preview;
        final ImageView button;
        final ImageView lock;
        final ImageView selected;

        Holder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.iv_preview);
            button = itemView.findViewById(R.id.iv_button);
            lock = itemView.findViewById(R.id.iv_lock);
            selected = itemView.findViewById(R.id.iv_selected);
        }
    }
}
