/*
 * Item built from an XML element; its constructor also copies the category name from the
 * ItemCatalog singleton, so the category with that id must already be loaded, which loadCatalog
 * ensures by reading categories before items.
 */
package fun.arts.studio.core.game.logic.data.items;

import com.badlogic.gdx.utils.XmlReader;

import java.sql.SQLException;

public class Item
{
    public int id = -1;
    public int categoryId;
    public String name;
    public String image;
    /**
     * Название категории, берётся из каталога при создании
     */
    public String categoryName;

    public String label;

    char[] buffer = null;

    public Item(XmlReader.Element element) throws SQLException
    {
        id = element.getInt("id");
        categoryId = element.getInt("category_id");
        name = element.get("name");
        image = element.get("image");

        categoryName = ItemCatalog.getInstance().getCategory(categoryId).name;
    }
}
