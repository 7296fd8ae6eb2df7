package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

/**
 * Stand-in backend area: the image path that the config names (/images/...), where every name is a
 * plain placeholder PNG in one solid colour taken from the name ("-thumbnail" variants share it),
 * and the pages that the config's links open (/pages/NAME from data/pages/).
 */
public class ImageApi implements FoodServer.Area {

    @Override
    public void load() {
    }

    @Override
    public void routes() {
        FoodServer.route("GET", "/images/", false, request -> {
            if (!request.rest.matches("[\\w/-]+\\.(png|jpg|jpeg)")) {
                throw FoodServer.fail(404, "No image " + request.rest);
            }
            String name = request.rest.replace("-thumbnail", "");
            float hue = (name.hashCode() & 0xffff) / 65536f;
            BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(Color.getHSBColor(hue, 0.55f, 0.85f));
            graphics.fillRect(0, 0, 96, 96);
            graphics.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new FoodServer.Reply(200, "image/png", png.toByteArray());
        });
        FoodServer.route("GET", "/pages/", false, request -> {
            Path page = Paths.get("stubs/server/data/pages", request.rest + ".html");
            if (!request.rest.matches("\\w+") || !Files.exists(page)) {
                throw FoodServer.fail(404, "No page " + request.rest);
            }
            return new FoodServer.Reply(200, "text/html; charset=UTF-8", Files.readAllBytes(page));
        });
    }
}
