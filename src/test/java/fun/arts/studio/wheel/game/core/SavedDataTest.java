package fun.arts.studio.wheel.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.IntArray;

import org.junit.BeforeClass;
import org.junit.Test;

import fun.arts.studio.GdxTestSupport;
import fun.arts.studio.core.game.logic.data.items.Category;
import fun.arts.studio.core.game.logic.data.items.ItemCatalog;
import fun.arts.studio.core.game.main.assets.ByteTable;
import fun.arts.studio.core.game.main.assets.GameAssets;

public class SavedDataTest {

    @BeforeClass
    public static void startGame() {
        GdxTestSupport.createGame();
    }

    @Test
    public void byteTableRoundTripsASavedState() {
        ByteTable table = GameAssets.getInstance().getByteTable();
        String xml = "<state round=\"2\"><me name=\"Игрок Ёж\" points=\"1500\"/></state>";
        String encoded = table.encode(xml);
        assertFalse(encoded.contains("Игрок"));
        assertEquals(xml, table.decode(encoded));
    }

    @Test
    public void catalogReadsTheShippedItems() {
        ItemCatalog catalog = ItemCatalog.getInstance();
        assertFalse(catalog.getTypeZeroCategories().size == 0);
        assertFalse(catalog.getTypeOneCategories().size == 0);
        assertFalse(catalog.getTypeTwoCategories().size == 0);
        assertFalse(catalog.getTypeThreeCategories().size == 0);
        assertFalse(catalog.getTypeFourCategories().size == 0);
        for (Category category : catalog.getTypeZeroCategories().values()) {
            assertEquals(3, catalog.getItemsInCategory(category.id).size);
        }
        assertNotNull(catalog.getItem(1));
        assertNotNull(catalog.getItem(9));
        assertNotNull(catalog.getCategory(53));
    }

    @Test
    public void gameStateSurvivesARestart() {
        GdxTestSupport.onGdx(new Runnable() {
            @Override
            public void run() {
                GameState state = new GameState();
                state.setRound(2).setQuestionId(7).setActivePlayer(1).setStateWithValue(3, "x2");
                state.setMePoints(2500);
                state.addOpenedSymbols(IntArray.with(0, 4));
                state.save();

                GameState restored = GameState.create();
                assertEquals(2, restored.getRound());
                assertEquals(7, restored.getQuestionId());
                assertEquals(1, restored.getActivePlayer());
                assertEquals(3, restored.getState());
                assertEquals("x2", restored.getValue());
                assertEquals(2500, restored.getMePoints());
                assertTrue(restored.getOpenedSymbols().contains("4"));
            }
        });
    }
}
