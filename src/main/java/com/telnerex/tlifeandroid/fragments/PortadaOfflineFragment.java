/*
 * Shows cached offline news in the same staggered two-column grid as the online home screen, built
 * once in onCreateView from AppSingleton.noticiasOffline. cargarNoticias sorts the cached items by
 * ID, highest first, sizes each tile from the screen size and the column bottoms, and adds it to
 * the container. Tapping a tile opens NoticiaOfflineFragment under the back-stack name DETALLE.
 */
package com.telnerex.tlifeandroid.fragments;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.telnerex.tlifeandroid.AppSingleton;
import com.telnerex.tlifeandroid.MyApplication;
import com.telnerex.tlifeandroid.R;
import com.telnerex.tlifeandroid.activities.MainActivity;
import com.telnerex.tlifeandroid.model.Noticia;
import com.telnerex.tlifeandroid.views.NoticiaItem;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class PortadaOfflineFragment extends BaseFragment
{


    View root;
    private RelativeLayout noticiasContainer;
    /**
     * Screen size in pixels; read in onCreateView before the grid is built and again on each
     * resume.
     */
    private int width;
    private int height;
    /**
     * Tile view id counter; odd ids go left, even ids go right.
     */
    int itemCount=0;
    int pag=1;
    boolean loading=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        root = inflater.inflate(R.layout.fragment_portada, container, false);

        noticiasContainer = (RelativeLayout)root.findViewById(R.id.noticias_container);

        //Dimensiones de la pantalla
        Point size = new Point();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getSize(size);
        width = size.x;
        height = size.y;


        // FileNotFoundException is caught and printed, so the view is still returned.
        try
        {
            cargarNoticias(true);
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        return root;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //Dimensiones de la pantalla
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
    }

    /**
     * Always rebuilds the whole grid from the offline cache, whatever nuevo is.
     */
    public void cargarNoticias(boolean nuevo) throws FileNotFoundException
    {
        showLoading();
        pag=1;

        noticiasContainer.removeAllViews();
        List<Noticia> noticias = new ArrayList<Noticia>(AppSingleton.getInstance().noticiasOffline.values());

        // Orders by ID with the highest first; equal IDs compare as -1 rather than 0.
        Collections.sort(noticias, new Comparator<Noticia>()
        {
            @Override
            public int compare(Noticia lhs, Noticia rhs) {
                int compare=rhs.ID.compareTo(lhs.ID);
                if(compare==0)
                    return -1;
                return compare;
            }
        });

        if(noticias.size() > 0)
            pag++;
        loading=false;

        itemCount=1;
        // Indexed by tile id, holding each column's running bottom in pixels; ids run from 1 to n.
        int bottoms[] = new int[noticias.size()+itemCount];
        // Every cached entry gets a tile; unlike the online grid, there is no image2 filter or
        // duplicate check.
        for (Noticia noticia : noticias) {

                LayoutInflater li = LayoutInflater.from(MyApplication.getAppContext());
                NoticiaItem noticiaItem = (NoticiaItem) li.inflate(R.layout.item_noticia, null, false);
                noticiaItem.setId(itemCount);
                noticiaItem.inicializar(noticia, width, height, null);

                int mod = -1;

                RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                if (itemCount % 2 != 0)
                    lparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                else
                    lparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

                // From the third tile, each goes below the tile two ids earlier in its column;
                // right-column tiles get mod 4 (shortest) when that column already reaches within
                // 150 px of the left, or mod 0 (tallest) when it lagged before.
                if (itemCount > 2) {
                    lparams.addRule(RelativeLayout.BELOW, itemCount - 2);

                    if (itemCount % 2 == 0) {
                        Log.d("NOTICIA", " " + noticia.post_title);
                        if (bottoms[itemCount - 2] > bottoms[itemCount - 1] - 150)
                            mod = 4;
                        else if (bottoms[itemCount - 3] > bottoms[itemCount - 2])
                            mod = 0;
                    }
                }

                lparams.setMargins(0, 0, 0, 0);
                lparams.width = width / 2;

                if (mod == -1)
                    mod = new Random().nextInt(3) + 1;

                // With height 1600, mod 0..4 gives 800, 700, 600, 500 or 400 px tall tiles.
                lparams.height = height / 2 - (height / 16) * mod;

                noticiaItem.setLayoutParams(lparams);

                if (itemCount > 2)
                    bottoms[itemCount] = bottoms[itemCount - 2] + lparams.height;
                else
                    bottoms[itemCount] = lparams.height;

                noticiaItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NoticiaItem noticiaItem = ((NoticiaItem) view);

                        Noticia noticiaSeleccionada = noticiaItem.noticia;
                        cargarNoticia(noticiaSeleccionada);

                    }
                });

                noticiasContainer.addView(noticiaItem);
                itemCount++;
        }

        noticiasContainer.setVisibility(View.VISIBLE);
        hideLoading();
    }

    /**
     * Opens the offline detail under DETALLE with the same animations as the online grid.
     */
    void cargarNoticia(Noticia noticia)
    {

        ((MainActivity)getActivity()).showHeader(false);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        NoticiaOfflineFragment noticiaFragment = new NoticiaOfflineFragment();
        noticiaFragment.noticia = noticia;
        transaction.replace(R.id.content_frame, noticiaFragment);
        transaction.addToBackStack(AppSingleton.DETALLE);
        transaction.commit();
    }







}
