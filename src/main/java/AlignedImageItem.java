import javax.microedition.lcdui.Graphics;

final class AlignedImageItem extends TextItem {
    public AlignedImageItem(final ScrollPane scrollPane, final int align, final int style, final String imagePath) {
        super(scrollPane, 1, align, style, imagePath, "");
        this.loadImage();
    }

    public final void paint(final Graphics graphics, int y) {
        int x = 0;
        // align 0 places the image at the left margin, 1 centers it on the screen, and 2 puts it
        // against the right margin. Any other value draws it at x 0.
        if (this.align == 0) {
            x = this.owner.margin;
        }
        if (this.align == 1) {
            x = this.owner.width / 2 - this.width / 2;
        }
        if (this.align == 2) {
            x = this.owner.width - this.owner.margin - this.width;
        }
        if (this.image != null) {
            graphics.drawImage(this.image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
