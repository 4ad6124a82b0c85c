/*
 * Complex-number arithmetic where cc, cut and sum each return a new object and leave both operands
 * unchanged. The fields stay public and can be written directly. getIntValues truncates the
 * magnitude, so (3, 4) gives 5 and (1, 1) gives 1.
 */
package cn.mirero.app.gw.common.util;

/**
 * 复数，AudioProcess 做 FFT 时使用：real 为实部，image 为虚部
 */
public class Complex {

	public double real;
	public double image;

	public Complex() {
		this(0.0);
	}

	public Complex(double real) {
		this(real, 0.0);
	}

	public Complex(double real, double image) {
		this.real = real;
		this.image = image;
	}

	/** 乘法 */
	public Complex cc(Complex c) {
		// (a+bi)(c+di) = (ac−bd) + (ad+bc)i. For example, (1+2i)(3+4i) = (3−8) + (4+6)i = −5+10i.
		return new Complex(real * c.real - image * c.image, real * c.image
				+ image * c.real);
	}

	/** 减法 */
	public Complex cut(Complex c) {
		return new Complex(real - c.real, image - c.image);
	}

	/** 加法 */
	public Complex sum(Complex c) {
		return new Complex(real + c.real, image + c.image);
	}

	/** 模，取整 */
	public int getIntValues() {
		return (int) Math.sqrt(real * real + image * image);
	}
}
