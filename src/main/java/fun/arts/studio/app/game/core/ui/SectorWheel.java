/*
 * Overlays eight category labels on the inherited drum, one per 45-degree sector, and turns the
 * landing sector into a question category. The constructor places the labels. shuffleCategories
 * fills them from the catalog, using a different category set for online games. When a spin ends,
 * the overridden applySector maps the wheel group's rotation to a slot and asks the game flow
 * controller to load a question from that category.
 */
package fun.arts.studio.app.game.core.ui;

import com.badlogic.gdx.utils.IntArray;

import fun.arts.studio.game.client.core.ui.prizes2.SectorImage;
import fun.arts.studio.app.core.game.controller.GameFlowController;
import fun.arts.studio.core.game.logic.data.items.Category;
import fun.arts.studio.core.game.logic.data.items.ItemCatalog;
import fun.arts.studio.wheel.game.core.manager.GameManager;
import fun.arts.studio.wheel.game.core.screens.GameScreen;

public class SectorWheel extends Wheel {

    private SectorImage[] sectorImages = new SectorImage[8];
    private final int sectorSpan = 360/8;
    private String[] categoryIds = new String[8];

    public SectorWheel(GameScreen game) {
        super(game);
        float degrees = 23f;
        for (int i = 0; i < 8; i++) {
            SectorImage sectorImage = new SectorImage();
            // Each label sits near the right rim. Its origin is moved to the wheel's centre, so
            // the rotation below swings it around that centre instead of its own.
            sectorImage.setPosition(getWidth() - sectorImage.getWidth()*1.1f,
                    getHeight()*0.5f - sectorImage.getHeight()*0.5f);
            sectorImage.setOrigin(getWidth()*0.5f-sectorImage.getX(),
                    sectorImage.getHeight()*0.5f);
            sectorImage.setRotation(degrees);
            wheel.addActor(sectorImage);
            sectorImages[i] = sectorImage;
            degrees+=sectorSpan;
        }
    }

    public void shuffleCategories() {
        IntArray ids;
        if (GameManager.getInstance().isOnlineGame()) {
            ids = ItemCatalog.getInstance().getTypeFourCategories().keys().toArray();
        } else {
            ids = ItemCatalog.getInstance().getTypeOneCategories().keys().toArray();
        }
        ids.shuffle();
        int j = 0;
        // Ids fill slots 0 to 5 and then wrap to the start, so the first two shuffled categories
        // appear twice among the eight slots. At least six ids are needed.
        for (int i = 0; i < 8; i++) {
            int id = ids.get(j);
            categoryIds[i] = ""+id;
            sectorImages[i].setText(ItemCatalog.getInstance().getCategory(id).name);
            j++;
            if (j == 6) {
                j = 0;
            }
        }
    }

    public String getSelectedCategoryId() {
        // Example: a rotation of 100 gives (360-100)/45 = 5.8, so slot 5. A rotation of 0 gives 8
        // % 8 = 0.
        int i = (int) ((360-wheel.getRotation())/sectorSpan) % 8;
        return categoryIds[i];
    }

    @Override
    protected void applySector() {
        String categoryId = getSelectedCategoryId();
        Category category = ItemCatalog.getInstance().getCategory(Integer.parseInt(categoryId));
        GameFlowController.getInstance().loadQuestion(category);
    }

}
