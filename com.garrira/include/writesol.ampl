# Writes the solution of the last solve, each variable's name and value on a line of its own,
# to the file named by the parameter __sol_filename.
printf {j in 1.._nvars}: "%s %g\n", _varname[j], _var[j] > (__sol_filename);
close (__sol_filename);
