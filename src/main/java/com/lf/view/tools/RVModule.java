package com.lf.view.tools;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * What a list needs to know about its rows: the holder for a row type, the type of a bean and
 * what a tap on a row does.
 */
public abstract class RVModule<T> {

    public abstract RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int type);

    public void onItemClick(View view, T bean) {
    }

    public int getItemType(T bean) {
        return 0;
    }

    public abstract class RVBaseViewHolder extends RecyclerView.ViewHolder {
        public RVBaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void onBindViewHolder(T bean);
    }

    /** Binds the bean to the row's views by name through Bean2View. */
    public class SimpleViewHolder extends RVBaseViewHolder {
        public SimpleViewHolder(View itemView, Class<T> beanClass) {
            super(itemView);
        }

        @Override
        public void onBindViewHolder(T bean) {
            Bean2View.show(itemView.getContext(), bean, itemView);
        }
    }
}
