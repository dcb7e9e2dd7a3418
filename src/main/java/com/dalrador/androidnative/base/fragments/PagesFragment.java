/*
 * Lists directory pages, held as Membership items, in a recycler. initialize runs the first
 * getData. getData fetches the directory-pages endpoint with no request parameters and parses the
 * body with Gson into a PagesResponse. renderData appends that response's data to mDataset and
 * notifies the adapter. onNextPage and refresh both go through getData, and refresh empties the
 * list first.
 */
package com.dalrador.androidnative.base.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.adapters.DirectoryListRecyclerAdapter;
import com.dalrador.androidnative.base.models.responses.PagesResponse;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.fragments.RecyclerDalradorFragment;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;

import java.util.ArrayList;

import okhttp3.Headers;

public class PagesFragment extends RecyclerDalradorFragment {

    //dataset items
    private ArrayList<Membership> mDataset;

    public PagesFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDataset = new ArrayList<>();
        // Created in onCreate rather than with the view, so it and its data stay on the fragment
        // instance.
        mAdapter = new DirectoryListRecyclerAdapter(mDataset);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_pages, container, false);

        mRecyclerLayout = v.findViewById(R.id.pages_recycler_layout);

        finishViewInit();

        return v;
    }

    @Override
    protected void getData() {
        super.getData();

        // Final so the failure callback can report the same endpoint.
        final String endpoint = "https://mobileapi.service.example/v3.1.0/community/directory/pages/";

        // Null parameters mean no page or limit values are sent, so onNextPage repeats the same
        // request.
        Request.get(getContext(), endpoint, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseBody) {
                PagesResponse pagesResponse = Dalrador.mGson.fromJson(responseBody, PagesResponse.class);

                renderData(pagesResponse);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseBody) {
                // Skips the error path if the fragment has detached, because getResources would
                // throw.
                if(getContext() != null) {
                    onGetDataFailure(endpoint, statusCode, responseBody, getResources().getString(R.string.pages__pages_list__get_pages_error_message));
                }
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    private void renderData(PagesResponse pagesResponse){

        // When data is null nothing is appended, but finishRenderData still runs.
        if(pagesResponse.data != null){
            mDataset.addAll(pagesResponse.data);
            mAdapter.notifyDataSetChanged();
        }

        finishRenderData(pagesResponse);
    }

    @Override
    public void onNextPage() {
        getData();
    }

    @Override
    public void refresh() {
        super.refresh();
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public void initialize() {
        // Loads only on the first initialize call.
        if(!mIsInitialized){
            mIsInitialized = true;

            getData();
        }
    }

    @Override
    public int getTitle() {
        // Returns the title as a string resource id.
        return R.string.pages__pages_list__window_title;
    }
}
