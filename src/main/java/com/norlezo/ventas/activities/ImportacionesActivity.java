/*
 * Lists the imports passed in the intent as a parcelable list and adds their count to the title.
 * It shows an empty panel when the list is empty or absent. Tapping an item opens a detail popup,
 * and Back closes an open popup before leaving the screen.
 */
package com.norlezo.ventas.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.ImportAdapter;
import com.norlezo.ventas.model.entity.Importacion;

import java.util.List;

public class ImportacionesActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerImports;
    private RelativeLayout mRelativeNoImports;
    private List<Importacion> mImports;
    private TextView mTxtTitle;
    private ImportAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_importaciones);

        setupNavigationDrawer();

        // If a login is required, setup stops here and no views are bound.
        if(shouldLogin()) return;

        mRecyclerImports = findViewById(R.id.recyclerImports);
        mRelativeNoImports = findViewById(R.id.relativeNoImports);
        mTxtTitle = findViewById(R.id.txtTitle);
        // The inherited wait frame must be bound before hideProgress is called by either view
        // state.
        mFrameWait = findViewById(R.id.frame_wait);

        mImports = getIntent().getParcelableArrayListExtra("KEY_IMPORTS");

        if(mImports != null)
        {
            // For a screen title "X" and three imports, both the window and header become "X (3)".
            String title = getTitle() + " (" + mImports.size()+ ")";
            setTitle(title);
            mTxtTitle.setText(title);
            if (mImports.size() > 0) {
                showRecycler();
            } else {
                showEmpty();
            }
        }
        else
        {
            // A missing extra gets the empty panel, and the title gets no count.
            showEmpty();
        }
    }

    private void showEmpty()
    {
        mRelativeNoImports.setVisibility(View.VISIBLE);
        mRecyclerImports.setVisibility(View.GONE);
        hideProgress();
    }

    private void showRecycler()
    {
        mRelativeNoImports.setVisibility(View.GONE);
        mRecyclerImports.setVisibility(View.VISIBLE);
        mRecyclerImports.setHasFixedSize(true);
        // A staggered grid with one column lays the cards out as a single vertical list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerImports.setLayoutManager(staggeredGridLayoutManager);
        mAdapter = new ImportAdapter(mImports, this);
        mRecyclerImports.setAdapter(mAdapter);
        // The tap callback ignores the clicked view and passes only the item to the popup.
        mAdapter.mCallBack = (ImportAdapter.IImportCallback) (imp, view) -> showPopupImportDetail(imp);

        hideProgress();
    }

    @Override
    public void onBackPressed() {
        // Back first dismisses a showing popup and stays on this screen.
        if(mPopupWindow != null && mPopupWindow.isShowing()) mPopupWindow.dismiss();
        else super.onBackPressed();
    }
}
