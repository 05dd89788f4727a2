/*
 * Category read from an XML element carrying id, name, price and type attributes; its type,
 * expected in 0–4, decides which of the catalog's per-type maps holds it, and two categories count
 * as equal when their ids match.
 */
package fun.arts.studio.core.game.logic.data.items;

import com.badlogic.gdx.utils.XmlReader;

import java.sql.SQLException;

public class Category
{
    public int id = -1;
    public String name;
    public int price;
    /**
     * Тип категории, 0–4
     */
    public int type;

    public Category(XmlReader.Element element) throws SQLException
    {
        id = element.getInt("id");
        name = element.get("name");
        price = element.getInt("price");
        type = element.getInt("type");
    }

    public boolean isTypeZero()
    {
        return type == 0;
    }

    public boolean isTypeOne()
    {
        return type == 1;
    }

    public boolean isTypeTwo()
    {
        return type == 2;
    }

    public boolean isTypeThree()
    {
        return type == 3;
    }

    public boolean isTypeFour()
    {
        return type == 4;
    }

    @Override
    public String toString()
    {
        return name;
    }

    @Override
    public boolean equals(Object obj)
    {
        // The -2 sentinel differs from the default id of -1, so any argument that is not a
        // Category never matches, even a category whose id is still -1.
        int id2 = -2;
        if (obj instanceof Category)
            id2 = ((Category)obj).id;
        return this.id == id2;
    }
}
