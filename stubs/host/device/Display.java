/*
 * Stand-in for the device display: a 480x720 screen whose GL20 draws nothing and only reports
 * shaders compiled and linked, and a touchscreen that hands events to the input processor.
 */
package device;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

public class Display extends MockGraphics {

    public static final int WIDTH = 480;
    public static final int HEIGHT = 720;

    static final GL20 GL = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class },
            (proxy, method, args) -> {
                String name = method.getName();
                // Every shader and program gets handle 1 here, whereas a real GL20 gives each new
                // object its own name.
                if (name.equals("glCreateShader") || name.equals("glCreateProgram")) return 1;
                // Compile and link status report success for any source, whereas a real GL20
                // reports a failed compile or link.
                if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv"))
                        && ((int) args[1] == GL20.GL_COMPILE_STATUS || (int) args[1] == GL20.GL_LINK_STATUS)) {
                    ((IntBuffer) args[2]).put(0, 1);
                }
                Class<?> type = method.getReturnType();
                return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
            });

    @Override
    public GL20 getGL20() {
        return GL;
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public int getBackBufferWidth() {
        return WIDTH;
    }

    @Override
    public int getBackBufferHeight() {
        return HEIGHT;
    }

    /** The headless loop keeps time on its own graphics. */
    @Override
    public float getDeltaTime() {
        return Gdx.app.getGraphics().getDeltaTime();
    }

    public static class Touchscreen extends MockInput {
        private InputProcessor processor;

        @Override
        public void setInputProcessor(InputProcessor processor) {
            this.processor = processor;
        }

        @Override
        public InputProcessor getInputProcessor() {
            return processor;
        }
    }
}
