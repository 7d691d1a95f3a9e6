package adapter;

import android.widget.ArrayAdapter;

/**
 * Adapter item with a display name and an id
 */
public class SelectableItem {
    private String name;
    private int id;

    /**
     * Creates an item
     * @param name Name of the item
     * @param id The id that will be saved on the selection
     */
    public SelectableItem(String name, int id){
        this.name = name;
        this.id = id;
    }

    /**
     * Finds the spinner item position of a given id using an adapter
     * @param adapter The adapter with all the selectable items
     * @param value the value int to be found
     * @return The position of the item or 0 if it could not be found
     */
    public static int findPosition(ArrayAdapter<SelectableItem> adapter, int value){
        // Linear scan that returns the first item with a matching id.
        for(int position = 0; position < adapter.getCount(); ++position){
            if(adapter.getItem(position).getId() == value){
                return position;
            }
        }
        // Also returned for a real match at position 0, so a miss cannot be told apart from the
        // first item.
        return 0;
    }

    /**
     * Get Item name to be shown in the Spinner
     * @return The name
     */
    public String getName(){
        return name;
    }

    /**
     * Get Item value
     * @return The internal id
     */
    public int getId(){
        return id;
    }

    @Override
    public String toString()
    {
        // ArrayAdapter displays the item's toString(), so the spinner shows the name.
        return name;
    }
}
