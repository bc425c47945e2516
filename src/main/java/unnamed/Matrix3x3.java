/*
 * Holds nine doubles named by row then column, all starting at zero.
 */
package unnamed;

class Matrix3x3 {
    double m00;
    double m01;
    double m02;
    double m10;
    double m11;
    double m12;
    double m20;
    double m21;
    double m22;

    Matrix3x3() {
    }
}
