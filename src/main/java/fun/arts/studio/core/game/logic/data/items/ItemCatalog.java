/*
 * Singleton catalog that loads categories and items from an encoded XML asset and answers lookups
 * and random picks. loadCatalog fills it in two passes: each category goes into the by-id map and
 * one per-type map, and gets an empty item list; then each item is stored by id, appended to its
 * category's list and, for category ids 53–55, put in the special set. chooseItem draws on these
 * maps in turn, skipping ids the Blocklist reports. The getters return the live maps, so callers
 * share the catalog's state.
 */
package fun.arts.studio.core.game.logic.data.items;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.XmlReader;

import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.core.game.logic.data.Blocklist;
import fun.arts.studio.wheel.game.core.manager.GameManager;
import engine.base.ErrorLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;

public class ItemCatalog
{
    private static ItemCatalog instance = null;

    private IntMap<Item> items = new IntMap<Item>();
    private IntMap<Category> categoriesById = new IntMap<Category>();
    private IntMap<Category> typeZeroCategories = new IntMap<Category>();
    private IntMap<Category> typeOneCategories = new IntMap<Category>();
    private IntMap<Category> typeTwoCategories = new IntMap<Category>();
    private IntMap<Category> typeThreeCategories = new IntMap<Category>();
    private IntMap<Category> typeFourCategories = new IntMap<Category>();
    private HashMap<Integer, Array<Item>> itemsByCategory = new HashMap<Integer, Array<Item>>();

    private IntMap<Item> specialItems = new IntMap<Item>();

    private ItemCatalog()
    { }

    /**
     * Created lazily on first call; all maps stay empty until loadCatalog runs.
     */
    public static ItemCatalog getInstance()
    {
        if (instance == null)
            instance = new ItemCatalog();
        return instance;
    }

    public IntMap<Category> getTypeOneCategories()
    {
        return typeOneCategories;
    }

    public IntMap<Category> getTypeZeroCategories()
    {
        return typeZeroCategories;
    }

    public IntMap<Category> getTypeTwoCategories()
    {
        return typeTwoCategories;
    }

    public IntMap<Category> getTypeThreeCategories()
    {
        return typeThreeCategories;
    }

    public IntMap<Category> getTypeFourCategories()
    {
        return typeFourCategories;
    }

    public Category getCategory(int id)
    {
        return categoriesById.get(id);
    }

    public Item getItem(int id)
    {
        return items.get(id);
    }

    public Array<Item> getItemsInCategory(int id)
    {
        // Returns null for a category id loadCatalog never saw, since a list is created only for
        // each loaded category.
        return itemsByCategory.get(id);
    }

    /**
     * Случайный предмет из заданной категории
     */
    public Item getRandomItemInCategory(int categoryId)
    {
        Array<Item> items = getItemsInCategory(categoryId);
        // MathUtils.random(n) includes n, so size - 1 yields a valid index; e.g. 3 items give 0, 1
        // or 2.
        int index = MathUtils.random(items.size - 1);
        return items.get(index);
    }

    public Item getRandomItem()
    {
        // A type-zero category is picked uniformly by its position in the key array, then an item
        // uniformly inside it, so items in small categories come up more often than those in large
        // ones.
        int index = MathUtils.random(typeZeroCategories.size - 1);
        int categoryId = typeZeroCategories.keys().toArray().get(index);
        return getRandomItemInCategory(categoryId);
    }

    /**
     * Выбирает незаблокированный предмет: сначала среди специальных, затем среди категорий второго типа,
     * иначе случайный из категорий нулевого типа
     */
    public Item chooseItem()
    {
        // специальные предметы перебираются в случайном порядке
        if (GameManager.isSpecialItemsEnabled())
        {
            // The keys are copied into an IntArray and shuffled, so the special items are tried in
            // random order.
            IntArray keys = specialItems.keys().toArray();
            keys.shuffle();
            for (int key : keys.items)
            {
                Item item = specialItems.get(key);
                if (!Blocklist.getInstance().isBlocked(item.id))
                    return getItem(item.id);
            }
        }

        Item item = null;
        boolean next100 = true;
        // Type-two categories are walked in map order and each unblocked item gets a coin flip;
        // the first one whose flip succeeds is returned, so earlier items are favoured and the
        // walk can end with nothing chosen.
        for (IntMap.Entry<Category> category : typeTwoCategories.entries())
        {
            Array<Item> items = getItemsInCategory(category.key);
            for (Item _item : items)
                if (!Blocklist.getInstance().isBlocked(_item.id))
                    if (MathUtils.randomBoolean())
                        return getItem(_item.id);
        }

        if (next100)
        {
            // до 100 попыток найти незаблокированный случайный предмет, иначе остаётся последний выбранный
            for (int i = 0; i < 100; i++)
            {
                item = getRandomItem();
                if (!Blocklist.getInstance().isBlocked(item.id))
                    return item;
            }
        }

        if (item == null)
            item = getRandomItem();

        return item;
    }

    public void loadCatalog() throws IOException, SQLException
    {
        XmlReader xmlReader = new XmlReader();
        // The asset is read as cp1251 text and passed through the asset byte table's decode before
        // it is parsed.
        String xml = GameAssets.getInstance().getByteTable().decode(Gdx.files.internal("base/items.xml").reader("cp1251"));
        if (Gdx.app.getType().equals(Application.ApplicationType.Desktop))
            Gdx.app.log("Gdx|decrypt", "" + xml);
        XmlReader.Element root = xmlReader.parse(xml);
        // Categories are read first: each item's constructor looks up its category's name, and the
        // item pass appends to the lists created here.
        for (XmlReader.Element element : root.getChildrenByName("category"))
        {
            Category category = new Category(element);
            if (category.isTypeZero())
                typeZeroCategories.put(category.id, category);
            else if (category.isTypeOne())
                typeOneCategories.put(category.id, category);
            else if (category.isTypeTwo())
                typeTwoCategories.put(category.id, category);
            else if (category.isTypeThree())
                typeThreeCategories.put(category.id, category);
            else if (category.isTypeFour())
                typeFourCategories.put(category.id, category);
            else
            {
                // An unknown type is logged instead of being thrown, and the category is still
                // stored by id with an item list, just not in any per-type map.
                try
                {
                    throw new Exception("Unsupported type category.type=" + category.type + " on id=" + category.id);
                }
                catch (Exception e)
                {
                    ErrorLogger.log(e);
                }
            }

            categoriesById.put(category.id, category);
            itemsByCategory.put(category.id, new Array<Item>());
        }

        for (XmlReader.Element element : root.getChildrenByName("item"))
        {
            Item item = new Item(element);
            items.put(item.id, item);
            indexSpecialItem(item);
            itemsByCategory.get(item.categoryId).add(item);
        }
    }

    /**
     * Предметы из категорий 53–55 считаются специальными
     */
    private void indexSpecialItem(Item item)
    {
        if (item.categoryId >= 53
        && item.categoryId <= 55)
            specialItems.put(item.id, item);
    }
}
