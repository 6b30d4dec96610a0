/*
 * Works out how content of a given size is scaled to fit a container, with an optional fixed
 * aspect ratio and a bias that decides which side gives way. Size, ratio, origin and bias can come
 * from a config node. Size and origin live in plain fields until their property accessor is first
 * called; after that, setters go through the property, whose invalidate hook copies the values
 * back into the fields. Any change to size, ratio, bias or container size reruns invalidate, which
 * recomputes the results that computeScale and computeSize return.
 */
package com.bralevo.ngm.uicore.widget.layouts;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.jmnode.nodes.basic.JMBasicObject;
import com.bralevo.ngm.uicore.common.Bias;
import com.bralevo.ngm.uicore.common.IPoint2D;
import com.bralevo.ngm.uicore.common.Point2D;
import com.bralevo.ngm.uicore.common.properties.Point2DProperty;
import com.bralevo.ngm.uicore.project.JMM;
import com.bralevo.utils.Converter;
import com.bralevo.utils.log.Logger;

public class ContentViewPort {
  
  public interface CFG {
    String SIZE = "size";
    String RATIO = "ratio";
    String ORIGIN = "origin";
    String BIAS = "bias";
  }
  
  /**
   * -1 means the ratio is derived from the current size, and null means no ratio is enforced.
   */
  private Float aspectRatio = -1.0f;
  private Bias bias = Bias.FILLIN;
  private float _width;
  private float _height;
  
  private float _originX;
  private float _originY;
  
  private Point2DProperty size;
  private Point2DProperty origin;

  public ContentViewPort() {
  }
  
  // *************
  // *** SETUP ***
  // *************
  
  public void setup(JMObject<JMNode> cfg) {
    if (cfg.contains(CFG.SIZE)) {
      setSize(JMM.point2D(cfg.get(CFG.SIZE)));
    }
    if (cfg.contains(CFG.RATIO)) {
      setupRatio(cfg);
    }
    if (cfg.contains(CFG.ORIGIN)) {
      setOrigin(JMM.point2D(cfg.get(CFG.ORIGIN)));
    }
    if (cfg.contains(CFG.BIAS)) {
      setBias(Bias.parse(cfg.getString(CFG.BIAS), Bias.FILLIN));
    }
  }
  
  public JMObject<JMNode> getConfig() {
    JMObject<JMNode> cfg = new JMBasicObject<>();
    
    // Only non-zero size and origin are written. Reading them through the property accessors
    // creates those properties as a side effect, so later setters route through them.
    if (!sizeProperty().equals(Point2D.ZERO)) {
      cfg.put(CFG.SIZE, JMM.jmNode(sizeProperty()));
    }
    if (!originProperty().equals(Point2D.ZERO)) {
      cfg.put(CFG.ORIGIN, JMM.jmNode(originProperty()));
    }
    
    return cfg;
  }
  
  public Bias getBias() {
    return bias;
  }

  public void setBias(Bias value) {
    bias = value;
    invalidate();
  }

  // *********************
  // *** PROPERTY UTIL ***
  // *********************
  
  public Point2DProperty originProperty() {
    if (origin == null) {
      // Once created, the property drives the fields: its hook mirrors the coordinates into
      // _originX and _originY so that originX() and originY() stay current.
      origin = new Point2DProperty(_originX, _originY) {
        @Override
        protected void invalidate() {
          _originX = x();
          _originY = y();
          super.invalidate();
        }
      };
    }
    return origin;
  }

  public float originX() {
    return _originX;
  }

  public float originY() {
    return _originY;
  }
  
  protected IPoint2D getOrigin(IPoint2D point) {
    if (point == null) {
      point = new Point2D();
    }
    return point.set(originX(), originY());
  }
  
  public IPoint2D getOrigin() {
    return getOrigin(new Point2D());
  }
  
  public void setOrigin(float x, float y) {
    if (origin == null) {
      // Before the property exists, the fields are written directly.
      if (_originX != x || _originY != y) {
        _originX = x;
        _originY = y;
      }
    } else {
      originProperty().set(x, y);
    }
  }
  
  public void setOrigin(IPoint2D pos) {
    setOrigin(pos.x(), pos.y());
  }
  
  /**
   * Returns the aspect ratio: {@code null} if none is set, the ratio computed from the size
   * if it is set to -1, otherwise the defined ratio.
   * @return the aspect ratio or {@code null}.
   */
  public Float getAspectRatio() {
    return aspectRatio == null ? null 
        : aspectRatio == -1.0f ? computeAspectRatio()
            : aspectRatio;
  }

  public void setAspectRatio(Float value) {
    aspectRatio = value;
    invalidate();
  }
  
  public boolean isAspectRatioComputed() {
    return aspectRatio != null && (aspectRatio == -1.0f);
  }

  public Float computeAspectRatio() {
    IPoint2D s = getSize();
    // Width over height, for example 1920 by 1080 gives about 1.78.
    return s.x() / s.y();
  }

  protected void setupRatio(JMObject<JMNode> cfg) {
    if (cfg.contains(CFG.RATIO)) {
      try {
        // The converter returns -1, the marker for a ratio computed from size. If parsing throws,
        // the error is logged and the previous ratio stays in place.
        setAspectRatio(JMM.ratio(cfg.get(CFG.RATIO), new Converter<Void, Float>() {
          @Override
          public Float convert(Void data) {
            return -1.0f;
          }
        }));
      } catch (Exception e) {
        Logger.warn("Can't parse ratio param: " + e.getMessage() + "\nconfig:" + cfg);
      }
    }
  }
  
  // ******************
  // *** SIZE UTILS ***
  // ******************

  private Point2DProperty sizeProperty() {
    if (size == null) {
      size = new Point2DProperty(_width, _height) {
        @Override
        protected void invalidate() {
          _width = x();
          _height = y();
          // The scale is recomputed before the property's own listeners are notified, so they see
          // up-to-date results.
          ContentViewPort.this.invalidate();
          super.invalidate();
        }
      };
    }
    return size;
  }
  
  public float width() {
    return _width;
  }
  
  public float height() {
    return _height;
  }
  
  protected IPoint2D getSize(IPoint2D point) {
    if (point == null) {
      point = new Point2D();
    }
    return point.set(width(), height());
  }
  
  public IPoint2D getSize() {
    return getSize(new Point2D());
  }

  public void setSize(IPoint2D size) {
    setSize(size.x(), size.y());
  }
  
  public void setSize(float x, float y) {
    if (size == null) {
      // Recomputes only when the size actually changes.
      if (_width != x || _height != y) {
        _width = x;
        _height = y;
        invalidate();
      }
    } else {
      sizeProperty().set(x, y);
    }
  }
  
  private IPoint2D container = new Point2D();
  
  public void setContainerSize(float x, float y) {
    container.set(x, y);
    invalidate();
  }
  
  public IPoint2D getContainerSize() {
    return container;
  }

  // *****************
  // *** SCALE LOOP **
  // *****************

  protected void invalidate() {
    IPoint2D sContent = getSize();
    IPoint2D sContainer = getContainerSize();
    float w = sContent.x();
    float h = sContent.y();
    float sw, sh;

    Float ratio = getAspectRatio();

    // With a ratio, the bias first reshapes the content size to that ratio and then picks one
    // uniform scale from the two per-axis fits.
    if (ratio != null) {
      float or = w / h;
      Bias bias = getBias();
      
      switch (bias) {
        case LANDSCAPE:
          h = w / ratio;
          break;
          
        case PORTRAIT:
          w = h * ratio;
          break;
          
        // FILLIN shrinks the content to the ratio: 200x100 (ratio 2) with ratio 1 takes the else
        // branch, giving w = 100 and so 100x100. FILLOUT grows it instead: the same input gives h
        // = 200, so 200x200.
        case FILLIN:
          if (ratio >= or) {
            h = w / ratio;
          } else {
            w = h * ratio;
          }
          break;
          
        case FILLOUT:
          if (ratio >= or) {
            w = h * ratio;
          } else {
            h = w / ratio;
          }
          break;
      }
      
      // Both axes use the value the bias picks, so the reshaped ratio is kept.
      sh = bias.compute(sContainer.x() / w, sContainer.y() / h);
      sw = sh;
      
    } else {
      // Without a ratio, each axis is scaled on its own to fill the container: content 100x50 in a
      // 300x300 container gives scales 3 and 6.
      sw =sContainer.x() / w;
      sh = sContainer.y() / h;
    }

    scale.set(sw, sh);
    scaledSize.set(w * sw, h * sh);
  }
  
  private Point2D scale = new Point2D(1.0f, 1.0f);
  private IPoint2D scaledSize = new Point2D();

  public IPoint2D computeScale() {
    return scale;
  }
  
  public IPoint2D computeSize() {
    return scaledSize;
  }

}
