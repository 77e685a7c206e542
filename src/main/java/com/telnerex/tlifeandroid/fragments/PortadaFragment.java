/*
 * Builds the home screen: a two-column staggered grid of news tiles fetched page by page through
 * RestServices, plus a search panel owned by the activity that shows either a category grid or
 * search results. onCreateView wires the search widget and a scroll listener, then requests page
 * 1; the scroll listener reloads at the top and appends the next page at the bottom. Loaded news,
 * the total count, the tag map and the selected tags live in AppSingleton and are shared with
 * other screens. onResume must run before tiles are built, since it records the screen size used
 * to size every tile. Tapping a tile, a search result or a category leads to cargarNoticia,
 * cargarNoticiaBusqueda or a filtered reload.
 */
package com.telnerex.tlifeandroid.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerex.tlifeandroid.AppSingleton;
import com.telnerex.tlifeandroid.MyApplication;
import com.telnerex.tlifeandroid.R;
import com.telnerex.tlifeandroid.activities.MainActivity;
import com.telnerex.tlifeandroid.activities.TutorialActivity;
import com.telnerex.tlifeandroid.model.Noticia;
import com.telnerex.tlifeandroid.model.NoticiaResponse;
import com.telnerex.tlifeandroid.model.Tag;
import com.telnerex.tlifeandroid.services.RestServices;
import com.telnerex.tlifeandroid.util.ScrollViewListener;
import com.telnerex.tlifeandroid.utils.NetworkUtils;
import com.telnerex.tlifeandroid.utils.TrackingHelperOmniture;
import com.telnerex.tlifeandroid.utils.TrackingUtils;
import com.telnerex.tlifeandroid.views.NoticiaBusquedaItem;
import com.telnerex.tlifeandroid.views.NoticiaItem;
import com.telnerex.tlifeandroid.views.OKDialog;
import com.telnerex.tlifeandroid.views.ObservableScrollView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PortadaFragment extends BaseFragment
{

    /**
     * Inflated layout; the news container is looked up through it again on every response.
     */
    View root;
    private RelativeLayout noticiasContainer;
    /**
     * Screen size in pixels, set in onResume; each tile is width/2 wide and its height is a
     * fraction of height.
     */
    private int width;
    private int height;
    /**
     * Next tile view id, restarted at 1 on a fresh load; odd ids go in the left column, even ids
     * in the right, and each later tile anchors BELOW the id two lower.
     */
    int itemCount=0;
    /**
     * Page requested next; reset to 1 for a fresh load and advanced only when a response returns
     * at least one item.
     */
    int pag=1;
    /**
     * Set before a next-page request from the scroll listener so repeated bottom events don't fire
     * more requests; cleared on response, failure or when offline.
     */
    boolean loading=false;
    private SearchView searchWidget;
    private LinearLayout searchResult;
    private ViewGroup searchView;
    private GridView categories;
    private View resultsContainer;
    /**
     * Snapshot of the shared tag map's values; CategoryAdapter positions index into this list.
     */
    private ArrayList<Tag> tags;
    private View message;
    private View separador;
    private View secciones;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        root = inflater.inflate(R.layout.fragment_portada, container, false);
        TrackingHelperOmniture.sendStaticsWithScreen(R.string.omniture_portada,R.string.omniture_home,R.string.omniture_home,0,getActivity().getString(R.string.omniture_home)+":"+  getActivity().getString(R.string.omniture_portada));

        noticiasContainer = (RelativeLayout)root.findViewById(R.id.noticias_container);

        // The search panel lives in the activity's layout, not in root, and the same reference is
        // handed to MainActivity.
        searchView = ((ViewGroup)getActivity().findViewById(R.id.searchView));
        ((MainActivity)getActivity()).searchView = searchView;
        searchResult = (LinearLayout) searchView.findViewById(R.id.searchResult);
        separador = searchView.findViewById(R.id.separador);
        secciones = searchView.findViewById(R.id.secciones);
        message = searchView.findViewById(R.id.message);
        message.setVisibility(View.GONE);
        categories = (GridView) searchView.findViewById(R.id.categories);

        resultsContainer = searchView.findViewById(R.id.resultContainer);

        searchView.setTranslationY(searchView.getHeight());
        searchWidget = (SearchView) searchView.findViewById(R.id.searchWidget);
        // Keeps the query field expanded but unfocused.
        searchWidget.setIconifiedByDefault(false);
        searchWidget.setFocusable(false);
        searchWidget.clearFocus();
        // Closing the search widget rebuilds the category grid.
        searchWidget.setOnCloseListener(new SearchView.OnCloseListener()
        {
            @Override
            public boolean onClose()
            {
                loadNewsCategories();
                return true;
            }
        });

        resultsContainer.setVisibility(View.GONE);
        categories.setVisibility(View.VISIBLE);
        secciones.setVisibility(View.VISIBLE);
        separador.setVisibility(View.VISIBLE);
        loadNewsCategories();


        // Submitting swaps the category grid for the result list and runs the search; returning
        // false leaves SearchView's default handling in place.
        searchWidget.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {

                resultsContainer.setVisibility(View.VISIBLE);
                categories.setVisibility(View.GONE);
                secciones.setVisibility(View.GONE);
                separador.setVisibility(View.GONE);

                cargarBusquedaNoticias(searchResult, newText);
                searchWidget.clearFocus();

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Clearing the text swaps back from results to the category grid.
                if(newText.length()<=0)
                {
                    resultsContainer.setVisibility(View.GONE);
                    categories.setVisibility(View.VISIBLE);
                    secciones.setVisibility(View.VISIBLE);
                    separador.setVisibility(View.VISIBLE);

                    loadNewsCategories();
                }

                return false;
            }
        });


        // Requests page 1 as soon as the view exists.
        cargarNoticias(true);

        final ObservableScrollView observableScrollView = (ObservableScrollView)root.findViewById(R.id.scroll_noticias);

        observableScrollView.setScrollViewListener(new ScrollViewListener()
        {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView,
                                        int x, int y, int oldx, int oldy) {
                //We take the last son in the scrollview
                if(y == 0)
                {
                    // Reaching the top reloads from page 1, which also empties the grid and the
                    // loaded-news map.
                    cargarNoticias(true);
                }
                else
                {
                    // The last child is the scroll content; diff is 0 exactly when the visible
                    // bottom meets its bottom. Example: top 0, bottom 3000, scroll height 1200,
                    // scrollY 1800 gives 3000 - (1200 + 1800 + 0) = 0.
                    View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                    int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY() +
                            view.getTop()));

                    if( diff== 0)
                    {
                        // Next page only when no request is in flight and fewer news are loaded
                        // than the server total.
                        if(loading!=true)
                            if(AppSingleton.getInstance().noticias.size() < AppSingleton.getInstance().numeroTotalNoticias) {

                                loading=true;
                                cargarNoticias(false);
                            }
                    }
                }
            }
        });

        return root;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The tutorial opens on every resume while the shared flag stays set.
        if(AppSingleton.getInstance().showTutorial)
        {
            Intent i = new Intent(getActivity(), TutorialActivity.class);
            startActivity(i);
        }

        TrackingUtils.trackScreen(getActivity().getApplication(), R.string.screen_portada);
        searchWidget.clearFocus();

        // Keeps the soft keyboard hidden when the screen comes back.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //Dimensiones de la pantalla
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // Screen size is re-read on each resume, so tiles built later follow the current display
        // size.
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;


    }


    /**
     * Fetches tags only when the shared tag map is null or empty, otherwise reuses it; a failed
     * fetch just logs and leaves the grid unchanged.
     */
    private void loadNewsCategories()
    {
        if(AppSingleton.getInstance().tags == null || AppSingleton.getInstance().tags.size()==0) {
            RestServices.tags(new Callback<List<Tag>>()
            {
                @Override
                public void success(List<Tag> tagsResponse, Response response) {
                    for (Tag tag : tagsResponse) {
                        // Keyed by term_id, so a tag returned twice overwrites its earlier entry.
                        Integer key = new Integer(tag.term_id);
                        AppSingleton.getInstance().tags.put(key, tag);
                    }
                    loadCategoriesGrid();
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.d("ERROR CARGANDO", "" + error.getMessage());
                }
            });
        }
        else
        {
            loadCategoriesGrid();
        }
    }

    private void loadCategoriesGrid()
    {
        message.setVisibility(View.GONE);
        // List order follows the map's values() iteration.
        tags = new ArrayList<Tag>(AppSingleton.getInstance().tags.values());
        categories.setAdapter(new CategoryAdapter(getActivity()));
        categories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped category becomes the only selected tag; cargarNoticias uses
                // selectedTags instead of the user's tags whenever it is non-empty, and the panel
                // is then hidden.
                AppSingleton.getInstance().selectedTags.clear();
                AppSingleton.getInstance().selectedTags.put((int)tags.get(i).getId(),tags.get(i));
                cargarNoticias(true);
                searchView.setVisibility(View.GONE);
            }
        });
    }


    /**
     * With nuevo true, restarts at page 1 and rebuilds the grid; with false, appends page pag
     * below the existing tiles.
     */
    public void cargarNoticias(boolean nuevo)
    {
        if(NetworkUtils.isOnline(getActivity())) {
            showLoading();
        if(nuevo)
            pag=1;

        // Page size comes from a string resource; the tag filter is selectedTags if any are
        // chosen, else getUserTags().
        RestServices.noticias("" + pag, getString(R.string.noticias_pagina),
                (AppSingleton.getInstance().selectedTags.size()>0)?AppSingleton.getInstance().selectedTags:AppSingleton.getInstance().getUserTags(),
                new Callback<NoticiaResponse>() {
            @Override
            public void success(NoticiaResponse noticiaResponse, Response response) {

                if (nuevo) {
                    int intentos = 0;
                    FragmentManager manager =  getFragmentManager();

                    // Pops every back-stack entry named DETALLE or PERFIL_COLABORADOR, with the
                    // entries above them, before rebuilding. A pass ends with intentos at 2 only
                    // when both pops returned false or threw; if either pop succeeds, intentos
                    // ends below 2, so the loop repeats until a pass finds nothing to pop.
                    do {
                        intentos = 0;
                        try {
                            intentos = manager.popBackStackImmediate(AppSingleton.DETALLE, FragmentManager.POP_BACK_STACK_INCLUSIVE) ? 0 : 1;
                        }
                        catch (Exception e) {
                            intentos++;
                            e.printStackTrace();
                        }
                        try {
                            intentos = manager.popBackStackImmediate(AppSingleton.PERFIL_COLABORADOR, FragmentManager.POP_BACK_STACK_INCLUSIVE) ? 0 : intentos + 1;
                        }
                        catch (Exception e) {
                            intentos++;
                            e.printStackTrace();
                        }
                    } while (intentos <2 );

                    // Ids start at 1 so that BELOW anchors (id - 2) from the third tile on always
                    // point at an existing tile.
                    itemCount = 1;
                    ((RelativeLayout)root.findViewById(R.id.noticias_container)).removeAllViews();
                    // A fresh map, so the duplicate check below starts empty after a reload.
                    AppSingleton.getInstance().noticias = new HashMap<Integer, Noticia>();
                    if (noticiaResponse.total != null) {
                        // total arrives as a string; a null total sets 0, which stops the scroll
                        // listener from paging.
                        AppSingleton.getInstance().numeroTotalNoticias = Integer.parseInt(noticiaResponse.total);
                    } else {
                        AppSingleton.getInstance().numeroTotalNoticias = 0;
                    }
                }

                List<Noticia> noticias = noticiaResponse.noticias;
                if(noticias.size() > 0)
                    pag++;
                loading=false;

                // Indexed by tile id, holding each tile's column bottom in pixels; sized to fit
                // ids itemCount through itemCount + n - 1. The array is local to this response.
                int bottoms[] = new int[noticias.size()+itemCount];
                for (Noticia noticia : noticias) {
                    // Only news whose image2 has at least 5 characters get a tile; others take no
                    // id.
                    if(noticia.image2!=null && noticia.image2.length()>=5) {

                        Integer key = new Integer(noticia.ID);
                        // News already in the shared map are skipped, so overlapping pages don't
                        // add the same tile twice.
                        if (AppSingleton.getInstance().noticias.get(key) == null ) {
                            AppSingleton.getInstance().noticias.put(key, noticia);

                            LayoutInflater li = LayoutInflater.from(MyApplication.getAppContext());
                            NoticiaItem noticiaItem = (NoticiaItem) li.inflate(R.layout.item_noticia, null, false);
                            noticiaItem.setId(itemCount);
                            noticiaItem.inicializar(noticia, width, height, null);

                            int mod = -1;

                            RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            // addRule with RelativeLayout.TRUE pins the item to one side: odd
                            // ids left, even ids right.
                            if (itemCount % 2 != 0)
                                lparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                            else
                                lparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

                            // From the third tile on, each sits below the tile two ids earlier,
                            // which is the previous tile in the same column.
                            if (itemCount > 2) {
                                lparams.addRule(RelativeLayout.BELOW, itemCount - 2);

                                // Balances the right column against the left tile just placed. If
                                // the right column's bottom is already past the left's minus 150
                                // px, mod 4 gives the shortest tile; if the left column was lower
                                // before this row, mod 0 gives the tallest. Example:
                                // bottoms[2]=800, bottoms[3]=900 gives 800 > 750, so mod 4.
                                if(itemCount%2 == 0)
                                {
                                    Log.d("NOTICIA", " "+noticia.post_title);
                                    if(bottoms[itemCount-2]>bottoms[itemCount-1]-150)
                                       mod=4;
                                    else if(bottoms[itemCount-3]>bottoms[itemCount-2])
                                       mod=0;
                                }
                            }

                            lparams.setMargins(0, 0, 0, 0);
                            // Two tiles side by side fill the screen width.
                            lparams.width = width / 2;

                            // With no balancing choice, mod is random in 1..3.
                            if(mod == -1)
                                mod = new Random().nextInt(3) + 1;

                            // With height 1600, height/16 is 100, so mod 0..4 gives 800, 700, 600,
                            // 500 or 400 px.
                            lparams.height = height / 2 - (height / 16) * mod;

                            noticiaItem.setLayoutParams(lparams);

                            // Running bottom of this column: the tile two ids back plus this
                            // height; ids 1 and 2 start their columns.
                            if (itemCount > 2)
                                bottoms[itemCount] = bottoms[itemCount - 2] + lparams.height;
                            else
                                bottoms[itemCount] = lparams.height;

                            // The tile carries its Noticia, so the listener reads it from the
                            // clicked view.
                            noticiaItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    NoticiaItem noticiaItem = ((NoticiaItem) view);

                                    Noticia noticiaSeleccionada = noticiaItem.noticia;
                                    cargarNoticia(noticiaSeleccionada);

                                }
                            });

                            ((RelativeLayout)root.findViewById(R.id.noticias_container)).addView(noticiaItem);
                            // Advanced only when a tile was added, keeping ids contiguous.
                            itemCount++;
                        }

                    }
                }
                hideLoading();
            }

            @Override
            public void failure(RetrofitError error) {
                // Failure also clears loading, so scrolling can retry the same page.
                hideLoading();
                loading=false;
                new OKDialog(getActivity(), R.string.generic_server_error, R.color.azul_tlife).show();
            }
        });
        }
        else
        {
            // Offline, no request is made and pag stays unchanged.
            loading=false;
            new OKDialog(getActivity(), R.string.no_interne_connection, R.color.azul_tlife).show();
        }
    }


    /**
     * Fills container with search results for query; each response replaces the earlier results.
     */
    public void cargarBusquedaNoticias(final ViewGroup container, String query)
    {
        if(NetworkUtils.isOnline(getActivity())) {
            showLoading();
        RestServices.search(null,null,query,new Callback<NoticiaResponse>() {
            @Override
            public void success(NoticiaResponse noticiaResponse, Response response) {
                container.removeAllViews();
                List<Noticia> noticias = noticiaResponse.noticias;
                loading=false;
                // A null or empty result shows the message and hides the result views.
                if(noticias==null || noticias.size()==0)
                {
                    message.setVisibility(View.VISIBLE);
                    container.setVisibility(View.GONE);
                    resultsContainer.setVisibility(View.GONE);
                }
                else
                {
                    message.setVisibility(View.GONE);
                    resultsContainer.setVisibility(View.VISIBLE);
                    container.setVisibility(View.VISIBLE);
                    // Result ids start at 1 within the search container.
                    addNewsToContainer(noticias, container, 1, true);
                    container.requestLayout();
                }
                hideLoading();

            }

            @Override
            public void failure(RetrofitError error) {
                hideLoading();
                loading=false;
                new OKDialog(getActivity(), R.string.generic_server_error, R.color.azul_tlife).show();
            }
        });
        }
        else
        {
            loading=false;
            new OKDialog(getActivity(), R.string.no_interne_connection, R.color.azul_tlife).show();
        }
    }

    /**
     * The itemCount parameter shadows the field, so search results never move the grid's id
     * counter; the same image2 rule as the grid applies.
     */
    public void addNewsToContainer(List<Noticia> noticias, ViewGroup container, int itemCount, boolean isSearch)
    {
        for (Noticia noticia : noticias)
        {
            if(noticia.image2 != null && noticia.image2.length()>=5)
            {
                LayoutInflater li = LayoutInflater.from(activity);
                NoticiaBusquedaItem noticiaItem = (NoticiaBusquedaItem) li.inflate( R.layout.item_noticia_busqueda, null, false);
                noticiaItem.setId(itemCount);
                noticiaItem.inicializar(noticia);

                noticiaItem.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        NoticiaBusquedaItem noticiaItem = ((NoticiaBusquedaItem) view);

                        Noticia noticiaSeleccionada = noticiaItem.noticia;
                        cargarNoticiaBusqueda(noticiaSeleccionada);

                    }
                });

                container.addView(noticiaItem);
                itemCount++;
            }
        }
    }

    /**
     * Opens the detail under the back-stack name DETALLE, which cargarNoticias pops on a fresh
     * load.
     */
    void cargarNoticia(Noticia noticia)
    {

        ((MainActivity)getActivity()).showHeader(false);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        NoticiaFragment noticiaFragment = new NoticiaFragment();
        noticiaFragment.noticia = noticia;
        transaction.replace(R.id.content_frame, noticiaFragment);
        transaction.addToBackStack(AppSingleton.DETALLE);
        transaction.commit();
    }

    /**
     * Unlike cargarNoticia, also hides the search panel and uses no custom animations.
     */
    void cargarNoticiaBusqueda(Noticia noticia)
    {

        ((MainActivity)getActivity()).showHeader(false);
        ((MainActivity)getActivity()).hideSearch(null);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        NoticiaFragment noticiaFragment = new NoticiaFragment();
        noticiaFragment.noticia = noticia;
        transaction.replace(R.id.content_frame, noticiaFragment);
        transaction.addToBackStack(AppSingleton.DETALLE);
        transaction.commit();
    }

    /**
     * Backs the category grid with the outer tags list, so it must be built after tags is filled.
     */
    private class CategoryAdapter extends BaseAdapter
    {
        private Context mContext;

        public CategoryAdapter(Context c)
        {
            mContext = c;
        }

        public int getCount()
        {
            return tags.size();
        }

        public Tag getItem(int position)
        {
            return tags.get(position);
        }

        public long getItemId(int position)
        {
            return tags.get(position).getId();
        }

        /**
         * Reuses convertView when given; each cell shows the tag image, a 30% alpha color tint and
         * the upper-cased name.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            //convierto el resource del layout en una vista
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.item_seccion_search, null);
            }

            ImageView image = (ImageView) convertView.findViewById(R.id.imagen);
            ImageView tint = (ImageView) convertView.findViewById(R.id.tint);
            TextView name = (TextView) convertView.findViewById(R.id.name);

            int color = Color.parseColor(tags.get(position).color);
            try {
                // Picasso errors are caught and printed so the cell still gets its tint and name.
                Picasso.with(mContext).load(tags.get(position).image2).into(image);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            tint.setBackgroundColor(color);
            tint.setAlpha(0.3f);
            name.setText(tags.get(position).name.toUpperCase());

            return convertView;
        }
    }



    }
