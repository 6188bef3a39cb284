/*
 * Backs a RecyclerView of tasks in which a null entry in the list stands for a loading row at the
 * bottom. getItemViewType maps each position to an item or loading type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills task rows from the entity at that
 * position. Callers append a null through onLoadMore while a page is fetched and append fetched
 * tasks through updateStatusCount. Both of these change the one shared list and then notify the
 * adapter. Tapping a task posts a navigation event carrying its task code and clears its unread
 * mark.
 */
package net.garrimex.ui.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.common.ThemeColors.ColorScheme;
import net.garrimex.core.util.bus.EventBus;
import net.garrimex.data.event.PageHoppingEvent;
import net.garrimex.data.model.task.TaskEntity;
import net.garrimex.utils.DateFormatUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class TaskListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; any value
     * other than the item code gets the loading holder.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    /**
     * Backing list whose indexes are adapter positions; null elements are loading placeholders,
     * not tasks.
     */
    public List<TaskEntity> mTaskList = new ArrayList<>();

    /**
     * Builds a new drawable from the theme background colour and alpha on each call; task rows and
     * the loading row both use it, so their backgrounds match.
     */
    private static Drawable getBackgroundDrawable() {
        return Styles.getDrawable(
                Styles.getColorWithAlpha(ColorScheme.backgroundColor, ColorScheme.backgroundAlpha),
                0
        );
    }

    @Override
    public int getItemViewType(int position) {
        // A null element, such as the one onLoadMore appends, gives the loading type; any non-null
        // task gives the item type.
        if (mTaskList == null || mTaskList.get(position) != null) {
            return VIEW_TYPE_ITEM;
        } else {
            return VIEW_TYPE_LOADING;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    ResResolver.getLayoutId("garrimex_ada_task_list"),
                    parent, false);
            return new TaskViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    ResResolver.getLayoutId("garrimex_ada_loading_more"),
                    parent, false);
            return new LoadingViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class rather than the view type, which agrees because
        // onCreateViewHolder picked the class from that type.
        if (holder instanceof TaskViewHolder) {
            populateItemRows((TaskViewHolder) holder, position);
        } else if (holder instanceof TaskListAdapter.LoadingViewHolder) {
            showLoadingView((LoadingViewHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return mTaskList == null ? 0 : mTaskList.size();
    }

    public List<TaskEntity> getTaskList() {
        return mTaskList;
    }

    public void onLoadMore() {
        // Appends a null placeholder and notifies a single insertion at its index; with 10 tasks
        // the placeholder lands at index 10 and is drawn as the loading row.
        mTaskList.add(null);
        notifyItemInserted(mTaskList.size() - 1);
    }

    public void updateStatusCount(List<TaskEntity> taskList) {
        // Appends the given tasks to the end of the list and redraws every row, not only the newly
        // added range.
        mTaskList.addAll(taskList);
        notifyDataSetChanged();
    }

    private static class TaskViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        View vUnreadStatus;
        TextView tvName;
        TextView tvTime;
        TextView tvStatus;

        public TaskViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            vUnreadStatus = itemView.findViewById(ResResolver.getViewId("garrimex_v_unread_status"));
            tvName = itemView.findViewById(ResResolver.getViewId("garrimex_tv_name"));
            tvTime = itemView.findViewById(ResResolver.getViewId("garrimex_tv_time"));
            tvStatus = itemView.findViewById(ResResolver.getViewId("garrimex_tv_status"));
        }
    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            itemView.setBackground(getBackgroundDrawable());
            progressBar = itemView.findViewById(ResResolver.getViewId("garrimex_progress_bar"));
        }
    }

    /**
     * Null entries are skipped, so binding a placeholder here leaves the row untouched.
     */
    private void populateItemRows(TaskViewHolder holder, final int position) {
        final TaskEntity taskEntity = mTaskList.get(position);
        if (taskEntity != null) {
            holder.vUnreadStatus.setBackground(Styles.getDrawable(Color.parseColor("#FF4747"), 999));
            // Visibility is set on every bind, so a recycled row that showed the dot for an unread
            // task hides it for a read one.
            holder.vUnreadStatus.setVisibility(taskEntity.isUnRead() ? View.VISIBLE : View.GONE);
            Styles.reRenderTextView(holder.tvName, taskEntity.getTitle());
            // The creation time is formatted with a null second argument and drawn in the theme
            // text colour at size 13.
            Styles.reRenderTextView(holder.tvTime,
                    DateFormatUtil.dateFormat(taskEntity.getCreateTime(), null),
                    Styles.getColor(ColorScheme.textColor),
                    true,
                    13
            );
            Styles.reRenderTextView(holder.tvStatus, taskEntity.getStatus());

            holder.itemView.setBackground(getBackgroundDrawable());
            // The listener is replaced on each bind and captures this row's entity and its
            // position at bind time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("task_code", taskEntity.getTaskCode());
                    EventBus.getDefault().post(
                            new PageHoppingEvent(1010, bundle)
                    );
                    // Clearing the flag and then notifying the change makes RecyclerView rebind
                    // the row, and that rebind hides the unread dot.
                    taskEntity.setUnRead(false);
                    notifyItemChanged(position);
                }

            });
        }
    }

    private void showLoadingView(LoadingViewHolder viewHolder, int position) {
    }
}
