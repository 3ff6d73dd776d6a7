/*
 * Shows the user's saved search shortcuts in a grid. A tap starts a search for the shortcut's
 * term, and a long press starts a drag handled by DragController, DragLayer and DeleteZone. The
 * grid adapter reads each cell straight from ShortcutsModel by position, and the model's drag
 * observer also receives drag events. A model-change listener is set in onResume and removed in
 * onPause after syncShortcuts; each change refreshes the grid. The options menu adds new shortcuts
 * through a text dialog that rejects blank and duplicate terms.
 */
package com.dalvelio.launcher2.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.activities.HomeActivity;
import com.dalvelio.launcher2.data.Shortcut;
import com.dalvelio.launcher2.models.ShortcutsModel;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.launcher2.ui.ShortcutDrawables;
import com.dalvelio.launcher2.ui.drag.DeleteZone;
import com.dalvelio.launcher2.ui.drag.DragController;
import com.dalvelio.launcher2.ui.drag.DragLayer;
import com.dalvelio.launcher2.ui.drag.DragSource;
import com.dalvelio.launcher2.util.AppUtils;
import com.dalvelio.launcher2.util.IntentUtils;

public class ShortcutsFragment extends YellFragment
{
   /**
    * Builds each cell from the shortcut at the same position in ShortcutsModel. getItem and
    * getItemId return placeholders, so the grid's own position is the only key.
    */
   class GridElementAdapter extends BaseAdapter
   {
      private final Context context;

      public GridElementAdapter(final Context context)
      {
         this.context = context;
      }

      @Override
      public int getCount()
      {
         return shortcutsModel.getShortcuts().size();
      }

      @Override
      public Object getItem(final int position)
      {
         return null;
      }

      @Override
      public long getItemId(final int position)
      {
         return 0;
      }

      @Override
      public View getView(final int position, View convertView, final ViewGroup parent)
      {
         Shortcut shortcut = shortcutsModel.getShortcut(position);
         LinearLayout elementLayout;
         // The font is applied only when a cell is newly inflated, since a recycled cell already
         // has it.
         if (convertView == null)
         {
            elementLayout = (LinearLayout) LinearLayout.inflate(context, R.layout.shortcut_item, null);
            YellApplication.getApplication().setFontRecursive(elementLayout);
            convertView = elementLayout;
         }
         else
         {
            elementLayout = (LinearLayout) convertView;
         }

         ImageView elementImage = (ImageView) elementLayout.findViewById(R.id.grid_element_image);
         elementImage.setImageDrawable(shortcutDrawables.getDrawable(shortcut));

         TextView elementText = (TextView) elementLayout.findViewById(R.id.grid_element_text);
         elementText.setText(shortcut.getLabel());

         // The cell at the position being dragged is hidden, so only the dragged copy is visible
         // while it moves.
         elementLayout.setVisibility(position == dragController.getGridViewPositionBeingDragged() ? View.GONE : View.VISIBLE);

         // A recycled cell can move to another position, so its DragSource position is set again
         // on every bind; startDrag relies on the cell being a DragSource.
         if (convertView instanceof DragSource)
         {
            DragSource dragSource = (DragSource) convertView;
            dragSource.setPosition(position);
         }

         return convertView;
      }
   }

   private final Analytics analytics = YellApplication.getAnalytics();
   private final ShortcutsModel shortcutsModel = YellApplication.getShortcutsModel();

   private GridView gridView;
   private ShortcutDrawables shortcutDrawables;

   private GridElementAdapter adapter;
   private AlertDialog newShortcutDialog;

   private DragController dragController;
   private DragLayer dragLayer;
   private DeleteZone deleteZone;
   /**
    * Set from outside through setDragDisabled; while true, long presses do not start a drag.
    */
   private boolean dragDisabled;

   /**
    * Any model change refreshes the grid; a delete also shows a confirmation toast.
    */
   private final ShortcutsModel.ShortcutsModelChangedListener shortcutsModelChangedListener = new ShortcutsModel.ShortcutsModelChangedListener()
   {
      @Override
      public void onShortcutsModelChanged(final ShortcutsModel.ShortcutsModelChangedListener.ShortcutsModelChange change)
      {
         if (change == ShortcutsModel.ShortcutsModelChangedListener.ShortcutsModelChange.DELETE)
         {
            Toast.makeText(getActivity(), R.string.delete_search_shortcut, Toast.LENGTH_SHORT).show();
         }
         adapter.notifyDataSetChanged();
      }
   };

   @Override
   public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
   {
      View view = inflater.inflate(R.layout.shortcuts_fragment, container, false);
      gridView = (GridView) view.findViewById(R.id.gridView);
      adapter = new GridElementAdapter(getActivity());
      gridView.setAdapter(adapter);
      // The cast requires the host to be HomeActivity. The grid is disabled after starting the
      // search, so repeated taps cannot launch more searches; onResume enables it again.
      gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
         @Override
         public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
         {
            final Shortcut shortcut = shortcutsModel.getShortcut(position);

                        analytics.shortcutScreenOnClickShortcut(shortcut.getSearchTerm(), position);

                        YellApplication.getTypingSuggestionsModel().setRecentWhatSearch(shortcut.getSearchTerm());

                        ((HomeActivity) getActivity()).ensureShortcutsDown();

                        startActivity(IntentUtils.newSearchIntent(getActivity(), shortcut.getSearchTerm()));
                        gridView.setEnabled(false);
         }
      });

      gridView.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener()
      {
         @Override
         public boolean onItemLongClick(final AdapterView<?> parent, final View v, final int pos, final long id)
         {
            // Outside touch mode, for example when a cell is selected with a key, a long press
            // returns false and no drag starts.
            if (!v.isInTouchMode())
            {
               return false;
            }
            return startDrag(v);
         }
      });

      shortcutDrawables = new ShortcutDrawables(getActivity());

      // Drag stuff
      dragController = new DragController(getActivity());

      dragLayer = (DragLayer) view.findViewById(R.id.drag_layer);
      dragLayer.setDragController(dragController);
      dragLayer.setGridView(gridView);

      dragController.addDragObserver(dragLayer);
      dragController.addDragObserver(shortcutsModel.getDragObserver());
      // The scroll zone is 30 dp in pixels, e.g. density 2.0 gives 60 px.
      dragController.setScrollZone(30 * AppUtils.getDisplayMetrics().density);
      dragController.setGridView(gridView);

      deleteZone = (DeleteZone) view.findViewById(R.id.delete_zone_view);
      // A drop on the delete zone only asks for confirmation. The shortcut is deleted only when
      // the user answers yes, and the label in the message is looked up by the dropped position.
      deleteZone.setDeleteListener(new DeleteZone.DeleteListener()
      {
         @Override
         public void onDeleteItem(final Object toDelete, final int position)
         {
            new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
                  .setMessage(AppUtils.formatString(R.string.shortcut_delete_confirm, shortcutsModel.getShortcut(position).getLabel())).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                  {
                     @Override
                     public void onClick(final DialogInterface dialog, final int which)
                     {
                        shortcutsModel.deleteItem(position);
                     }
                  }).setNegativeButton(R.string.no, null).show();
         }
      });
      deleteZone.setDragController(dragController);

      YellApplication.getApplication().setFontRecursive(view);

      setHasOptionsMenu(true);

      return view;
   }

   @Override
   public boolean onOptionsItemSelected(final MenuItem item)
   {
      boolean processed = true;

      switch (item.getItemId())
      {
      case R.id.menu_add_shortcut:
         analytics.shortcutScreenOnClickAddShortcut();
         showNewShortcutDialog();
         break;
      default:
         processed = super.onOptionsItemSelected(item);
      }

      return processed;
   }

   @Override
   public void onPause()
   {
      super.onPause();
      // Shortcuts are synced before the listener is removed, so changes made on this screen are
      // written out when it leaves the foreground.
      shortcutsModel.syncShortcuts();
      shortcutsModel.removeShortcutsModelChangedListener(shortcutsModelChangedListener);
   }

   @Override
   public void onResume()
   {
      super.onResume();
      gridView.setEnabled(true);
      // The grid is refreshed after the listener is set, so changes made while the screen was
      // paused are also shown.
      shortcutsModel.setShortcutsModelChangedListener(shortcutsModelChangedListener);
      adapter.notifyDataSetChanged();
   }

   /**
    * Returning true consumes the long click, so it is not handled further.
    */
   private boolean startDrag(final View v)
   {
      if (dragDisabled)
      {
         return false;
      }
      DragSource source = (DragSource) v;
      dragController.startDrag(v, source, source, 0);
      return true;
   }

   public boolean isAtTop()
   {
      return gridView.getFirstVisiblePosition() == 0;
   }

   public void scrollToTop()
   {
      gridView.setSelection(0);
   }

   public void setDragDisabled(final boolean dragDisabled)
   {
      this.dragDisabled = dragDisabled;
   }

   /**
    * A blank term and a term refused by canAddShortcut each show their own error dialog instead of
    * adding. The keyboard is hidden whichever branch runs.
    */
   private void showNewShortcutDialog()
   {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

      builder.setTitle(getString(R.string.new_search_shortcut_question));
      final EditText input = new EditText(getActivity());
      input.setSingleLine();
      builder.setView(input);

      builder.setPositiveButton(getString(R.string.new_search_shortcut_ok), new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(final DialogInterface dialog, final int whichButton)
         {
            final String searchTerm = input.getText().toString();
            if (StringUtils.isBlank(searchTerm))
            {
               showErrorDialog(R.string.shortcut_create_error_blank);
            }
            else if (!shortcutsModel.canAddShortcut(searchTerm))
            {
               showErrorDialog(R.string.shortcut_create_error_duplicate);
            }
            else
            {
               shortcutsModel.addShortcut(searchTerm);
            }
            AppUtils.hideSoftKeyboard(getActivity(), input);
         }
      });

      builder.setNegativeButton(getString(R.string.new_search_shortcut_cancel), new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(final DialogInterface dialog, final int whichButton)
         {
            analytics.shortcutScreenOnClickAddShortcutCancelled();
            AppUtils.hideSoftKeyboard(getActivity(), input);
         }
      });

      newShortcutDialog = builder.create();
      // When the input gains focus the dialog asks for the soft keyboard to be shown.
      // newShortcutDialog is assigned before show, so the listener can use it.
      input.setOnFocusChangeListener(new View.OnFocusChangeListener()
      {
         @Override
         public void onFocusChange(final View v, final boolean hasFocus)
         {
            if (hasFocus)
            {
               newShortcutDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
         }
      });

      newShortcutDialog.show();
   }

   /**
    * Shows the error message as the dialog title, with a single button that only closes it.
    */
   private void showErrorDialog(final int errorId)
   {
      new AlertDialog.Builder(getActivity()).setTitle(errorId).setPositiveButton(R.string.shortcut_create_continue, new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(final DialogInterface dialog, final int which)
         {
            // we don't have anything specific to do here
         }
      }).show();
   }
}
